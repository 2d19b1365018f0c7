/*
 * Push sender registered as RocketMqPushClient whose two methods both throw AbilityException at
 * once; send throws on the call itself rather than returning an error Mono. The push factory
 * returns this bean for any component without its own push bean, so such calls end in this
 * exception.
 */
package com.quanovio.abilityweb.service.client.push.mq.impl;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilityweb.service.client.push.PushClientProtocolRouteService;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service("RocketMqPushClient")
public class MqPushClientProtocolRouteServiceImpl implements PushClientProtocolRouteService {
    @Override
    public Mono<MsgContext> send(MsgContext msgContext) throws AbilityException {
        throw new AbilityException("RocketMq尚未实现");
    }

    @Override
    public MsgContext sendMsCxt(MsgContext msgContext) throws AbilityException {
        throw new AbilityException("RocketMq尚未实现");
    }
}
