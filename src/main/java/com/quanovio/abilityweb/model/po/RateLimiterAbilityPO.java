/*
 * Serializable Lombok data holder for an ability's rate-limit settings, keeping globalLimit and
 * singleLimit as strings and the rates and counts as Integers.
 */
package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class RateLimiterAbilityPO implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long abilityId;
    private String globalLimit;
    private String singleLimit;
    /**
     * These fields are boxed Integers, so any of them may be null when unset.
     */
    private Integer rate;
    private Integer capacity;
    private Integer dailyCapacity;
    private Integer singleMaxRate;
    private Integer singleMaxCount;
    private Integer singleDailyMaxCount;

    public RateLimiterAbilityPO() {
    }
}
