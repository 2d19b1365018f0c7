/*
 * Serializable dictionary type holding a type code and its values keyed by dicCode, with accessors
 * generated by Lombok.
 */
package com.quanovio.abilitycommon.model.bo.system;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * 字典类型
 */
@Data
public class SystemCodeType implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 字典类型的英文标识 */
    private String typeCode;

    /** dicCode -> 字典值 */
    private Map<String, SystemCodeValue> systemCodeValueMap;
}
