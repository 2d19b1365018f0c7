/*
 * Serializable row that gives an ability plugin an Integer priority by ID; nothing here decides
 * whether higher or lower values win.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力插件优先级
 */
@Data
public class PluginPriorityPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * ID
     */
    private Long pluginPriorityId;

    /**
     * 能力插件ID
     */
    private Long abilityPluginId;

    /**
     * 优先级
     */
    private Integer priority;
}
