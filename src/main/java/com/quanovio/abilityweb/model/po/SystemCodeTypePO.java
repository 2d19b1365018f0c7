/*
 * Row for one code table type that can also carry its values; flag is kept as text, not as a
 * boolean.
 */
package com.quanovio.abilityweb.model.po;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 码表类型
 */
@Data
public class SystemCodeTypePO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 类型ID
     */
    private Long typeId;

    /**
     * 类型编码
     */
    private String typeCode;

    /**
     * 类型名称
     */
    private String typeName;

    /**
     * 是否有效
     */
    private String flag;

    /**
     * 该类型下的码值（非表字段，联表查询填充）
     */
    private List<SystemCodeValuePO> systemCodeValuePOList;
}
