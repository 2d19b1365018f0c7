package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力报文参数：校验规则与 mock 模板
 */
@Data
public class AbilityParamPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 能力ID
     */
    private Long abilityId;

    /**
     * 请求 json schema
     */
    private String reqJsonschema;

    /**
     * 响应 json schema
     */
    private String rspJsonschema;

    /**
     * 请求 xsd
     */
    private String reqXsd;

    /**
     * 响应 xsd
     */
    private String respXsd;

    /**
     * mock 响应模板（json）
     */
    private String rspJsonTemplate;

    /**
     * mock 响应模板（xml）
     */
    private String rspXmlTemplate;

    /**
     * mock 响应模板（ws）
     */
    private String rspWsTemplate;
}
