package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力转换配置
 */
@Data
public class AbilityTransPO implements Serializable {

    /**
     * 能力ID
     */
    private Long abilityId;

    /**
     * 请求报文转换类型
     */
    private Integer reqTransType;

    /**
     * 响应报文转换类型
     */
    private Integer rspTransType;

    /**
     * 前说明
     */
    private String frontLogic;

    /**
     * 后说明
     */
    private String backLogic;

    /**
     * 请求转换xml文件
     */
    private String frontXmlLogic;

    /**
     * 响应转换xml文件
     */
    private String backXmlLogic;

    /**
     * 请求转换格式文件
     */
    private String frontTemplate;

    /**
     * 响应转换格式文件
     */
    private String backTemplate;
}
