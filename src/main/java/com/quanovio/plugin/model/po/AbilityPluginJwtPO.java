/*
 * Serializable JWT settings row for one ability plugin: a secret string and a lifetime in seconds
 * held as Integer, so the lifetime may be null.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力插件 jwt 配置
 */
@Data
public class AbilityPluginJwtPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * ID
     */
    private Long abilityPluginJwtId;

    /**
     * 能力插件ID
     */
    private Long abilityPluginId;

    /**
     * jwt 密钥
     */
    private String jwtSecret;

    /**
     * 有效期（秒）
     */
    private Integer jwtExpire;
}
