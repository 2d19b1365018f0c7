/*
 * Serializable holder for an ability's five free-form extension column values, with getters and
 * setters generated by Lombok.
 */
package com.quanovio.abilitycommon.model.bo;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力扩展字段（由AbilityExtColumnPO映射）
 */
@Data
public class AbilityExtColumnBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long abilityId;

    private String abilityOne;

    private String abilityTwo;

    private String abilityThree;

    private String abilityFour;

    private String abilityFive;
}
