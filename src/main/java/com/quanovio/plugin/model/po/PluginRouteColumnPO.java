/*
 * Serializable row describing one routing field of an ability plugin: a name, a value and a
 * position string; nothing here restricts the position to header, body or query.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力插件路由字段
 */
@Data
public class PluginRouteColumnPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 路由字段ID
     */
    private Long pluginRouteColumnId;

    /**
     * 能力插件ID
     */
    private Long abilityPluginId;

    /**
     * 字段名
     */
    private String columnName;

    /**
     * 字段值
     */
    private String columnValue;

    /**
     * 字段位置：header/body/query
     */
    private String columnPosition;
}
