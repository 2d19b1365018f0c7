/*
 * Serializable code/value pair for one dictionary entry, with Lombok-generated accessors and a
 * fixed serialVersionUID.
 */
package com.quanovio.abilitycommon.model.bo.system;

import java.io.Serializable;

import lombok.Data;

/**
 * 字典值
 */
@Data
public class SystemCodeValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 字典的英文标识 */
    private String dicCode;

    /** 字典的值 */
    private String dicValue;
}
