/*
 * Holds one response-code row: a numeric key plus a name, code string and description. Lombok
 * @Data generates its accessors, equals, hashCode and toString.
 */
package com.quanovio.abilityweb.model.po;

import lombok.Data;

import java.io.Serializable;

/**
 * 处理code DB po
 */
@Data
public class RspCodePO implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 主键ID
     */
    private Long rspCodeId;
    /**
     * 处理code名称
     */
    private String rspName;
    /**
     * 处理code
     */
    private String rspCode;
    /**
     * 描述
     */
    private String rspDesc;


}
