/*
 * Serializable key/value extension row attached to an ability plugin by ID; both parts are plain
 * strings, and nothing here enforces unique keys.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力插件路由扩展
 */
@Data
public class PluginRouteExtPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 路由扩展ID
     */
    private Long pluginRouteExtId;

    /**
     * 能力插件ID
     */
    private Long abilityPluginId;

    /**
     * 扩展键
     */
    private String extKey;

    /**
     * 扩展值
     */
    private String extValue;
}
