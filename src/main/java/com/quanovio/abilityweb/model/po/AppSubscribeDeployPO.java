/*
 * Serializable Lombok data holder pairing an ability id with an app id, with generated accessors.
 */
package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class AppSubscribeDeployPO implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long abilityId;
    private Long appId;

    public AppSubscribeDeployPO() {
    }
}
