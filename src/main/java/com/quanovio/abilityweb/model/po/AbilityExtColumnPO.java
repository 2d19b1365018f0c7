/*
 * Row holding five free-form string extension columns keyed by ability ID; Lombok generates
 * accessors, equals, hashCode and toString.
 */
package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力扩展字段
 */
@Data
public class AbilityExtColumnPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 能力ID
     */
    private Long abilityId;

    /**
     * 扩展字段一
     */
    private String abilityOne;

    /**
     * 扩展字段二
     */
    private String abilityTwo;

    /**
     * 扩展字段三
     */
    private String abilityThree;

    /**
     * 扩展字段四
     */
    private String abilityFour;

    /**
     * 扩展字段五
     */
    private String abilityFive;
}
