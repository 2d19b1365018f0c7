/*
 * Row recording which provider application an ability is deployed to in a region, together with
 * the deployment outcome code.
 */
package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力提供方部署
 */
@Data
public class AbilityProvideDeployPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 能力ID
     */
    private Long abilityId;

    /**
     * 部署域ID
     */
    private Long regionId;

    /**
     * 提供方应用ID
     */
    private Long appId;

    /**
     * 部署状态，1：部署成功
     */
    private Integer deployStatus;
}
