/*
 * Declares the two steps of vega forwarding, init then doService, on a shared MsgContext.
 */
package com.quanovio.abilityweb.service.vega;

import com.quanovio.abilitycommon.model.bo.system.MsgContext;

/**
 * 接口：能力转化为vega相关配置
 *
 */
public interface AbilityToVegaService {

    void init(MsgContext msgContext);

    void doService(MsgContext msgContext);
}
