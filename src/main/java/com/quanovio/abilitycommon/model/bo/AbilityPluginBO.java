/*
 * Serializable record of one plugin bound to an ability, holding its plugin type, its region code,
 * and whether routing runs again on the response.
 */
package com.quanovio.abilitycommon.model.bo;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力绑定的插件（ability_plugin 关联 plugin）
 */
@Data
public class AbilityPluginBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long abilityPluginId;

    private Long pluginId;

    /** 插件类型：route、oauth2 ... */
    private String pluginType;

    private String regionCode;

    /** 响应后是否再次执行路由插件 */
    private Boolean dealJudgeRsp;
}
