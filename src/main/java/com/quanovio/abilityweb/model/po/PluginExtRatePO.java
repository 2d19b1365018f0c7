/*
 * Serializable Lombok data holder linking a plugin id to two integer settings, rateType and
 * effectiveRange.
 */
package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class PluginExtRatePO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long pluginId;
    private Integer rateType;
    private Integer effectiveRange;

    public PluginExtRatePO() {
    }
}
