/*
 * Contract for routing and authentication plugins, each called with the message's MsgContext and
 * allowed to fail with AbilityException.
 */
package com.quanovio.abilitycommon.plugin;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;

/**
 * 路由/鉴权类插件，bean名为插件类型；token失效时抛出rspCode为401的AbilityException
 */
public interface PluginC {

    void doService(MsgContext msgContext) throws AbilityException;
}
