/*
 * Pairs an ability ID with its parent ability's ID, so each instance is one parent-child link.
 * Lombok generates the accessors.
 */
package com.quanovio.abilityweb.model.po;

import lombok.Data;

import java.io.Serializable;

/**
 * 能力的子节点
 */
@Data
public class SubAbilityPO implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     *  能力ID
     */
    private Long abilityId;
    /**
     *  父能力ID
     */
    private Long parentAbilityId;


}
