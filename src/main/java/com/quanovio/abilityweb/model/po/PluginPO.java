/*
 * Serializable Lombok data holder for one plugin: its own id and hirerId, plus type, name,
 * pluginEname and region code strings.
 */
package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class PluginPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long pluginId;
    private Long hirerId;
    private String pluginType;
    private String pluginName;
    private String regionCode;
    private String pluginEname;

    public PluginPO() {
    }
}
