/*
 * Declares how a message context is sent to a service provider, either reactively as a Mono or as
 * a blocking call that returns the context directly.
 */
package com.quanovio.abilityweb.service.client;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;

import reactor.core.publisher.Mono;

/**
 * 类描述: http服务处理接口
 */
public interface ClientRouteService {

    /**
     * http 发送消息给服务提供者
     * @param msgContext
     * @return
     * @throws AbilityException
     */
    Mono<MsgContext> send(final MsgContext msgContext) throws AbilityException;

    MsgContext sendMsCxt(final MsgContext msgContext) throws AbilityException;

}
