/*
 * Serializable row for one IP list entry, tied to both a plugin ID and an ability-plugin ID; the
 * list kind is an Integer code that nothing here interprets, and Lombok supplies accessors.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 插件 IP 黑白名单
 */
@Data
public class AbilityPluginExtIpPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * ID
     */
    private Long abilityPluginExtIpId;

    /**
     * 插件ID
     */
    private Long pluginId;

    /**
     * 能力插件ID
     */
    private Long abilityPluginId;

    /**
     * IP
     */
    private String ip;

    /**
     * 名单类型：白名单/黑名单
     */
    private Integer ipType;
}
