/*
 * Holds one entry of an extensible dictionary. Entries are grouped by typeCode and keyed by
 * dicCode, and each carries a display value and a sort order. An entry counts as valid when flag
 * is Y.
 */
package com.quanovio.abilityweb.model.po;

import lombok.Data;

import java.io.Serializable;

/**
 * 系统扩展枚举表
 */
@Data
public class SystemCodeValuePO implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 主键ID
     */
    private Long codeId;
    /**
     * 字典类型的英文标识
     */
    private String typeCode;
    /**
     * 字典的英文标识
     */
    private String dicCode;
    /**
     * 字典的值
     */
    private String dicValue;
    /**
     * 排序字段
     */
    private Integer sort;
    /**
     * 是否是有效的，Y表示有效
     */
    private String flag;


}
