package com.quanovio.abilityweb.service.check.subscribe;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;

/**
 * 服务订阅校验策略
 */
public interface SubscribeCheckService {

    // 从报文头获取并校验
    void doSubscribeCheckFromHeader(final MsgContext msgContext) throws AbilityException;

    // 从报文体获取并校验
    void doSubscribeCheckFromBody(final MsgContext msgContext) throws AbilityException;
}
