/*
 * Serializable row mapping a plugin ID to one route path string; Lombok generates accessors,
 * equals and hashCode.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 插件路由
 */
@Data
public class PluginRoutePO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 路由ID
     */
    private Long pluginRouteId;

    /**
     * 插件ID
     */
    private Long pluginId;

    /**
     * 路由路径
     */
    private String routePath;
}
