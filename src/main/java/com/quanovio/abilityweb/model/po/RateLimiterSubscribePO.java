/*
 * Serializable holder that pairs an app id with an ability id and carries the rate, capacity,
 * daily capacity and single maximum values, all as nullable wrapper types.
 */
package com.quanovio.abilityweb.model.po;

import lombok.Data;

import java.io.Serializable;

@Data
public class RateLimiterSubscribePO implements Serializable{

    private static final long serialVersionUID = 1L;

    private Long appId;

    private Long abilityId;

    private Integer rate;

    private Integer capacity;

    private Integer dailyCapacity;

    private Integer singleMaxRate;

    private Integer singleMaxCount;

    private Integer singleDailyMaxCount;

}
