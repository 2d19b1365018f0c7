/*
 * Row holding the logic script text for an ability ID, with Lombok-generated accessors and
 * equality.
 */
package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力逻辑脚本
 */
@Data
public class AbilityLogicPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 能力ID
     */
    private Long abilityId;

    /**
     * 逻辑脚本
     */
    private String logicScript;
}
