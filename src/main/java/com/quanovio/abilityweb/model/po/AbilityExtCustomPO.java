/*
 * Row pairing an ability with a region to hold that region's retry count and timeout; Lombok
 * supplies the accessors.
 */
package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力在各域的超时时间与重试次数
 */
@Data
public class AbilityExtCustomPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 能力ID
     */
    private Long abilityId;

    /**
     * 域ID
     */
    private Long regionId;

    /**
     * 重试次数
     */
    private Integer retryTime;

    /**
     * 超时时间
     */
    private Integer overtime;
}
