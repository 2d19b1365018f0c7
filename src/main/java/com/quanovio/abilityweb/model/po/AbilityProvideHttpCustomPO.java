/*
 * Row giving, for each ability and region, the endpoint path to call and an associated message
 * queue ID.
 */
package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力 http 调用自定义地址
 */
@Data
public class AbilityProvideHttpCustomPO implements Serializable {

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
     * 接口路径
     */
    private String eprPath;

    /**
     * 消息队列ID
     */
    private Long mqId;
}
