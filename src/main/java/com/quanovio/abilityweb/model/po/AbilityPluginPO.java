/*
 * Link row binding a plugin to an ability under its own ID, with a flag that asks for another pass
 * after the response.
 */
package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力绑定的插件
 */
@Data
public class AbilityPluginPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 能力插件ID
     */
    private Long abilityPluginId;

    /**
     * 能力ID
     */
    private Long abilityId;

    /**
     * 插件ID
     */
    private Long pluginId;

    /**
     * 响应后是否再次处理
     */
    private Boolean dealJudgeRsp;
}
