/*
 * Contract for business plugins: one call per message that works on the shared MsgContext and may
 * throw AbilityException.
 */
package com.quanovio.abilitycommon.plugin;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;

/**
 * 业务类插件（SPI注册，实现类同时是Spring bean）
 */
public interface PluginB {

    void doService(MsgContext msgContext) throws AbilityException;
}
