/*
 * Declares a check of whether a message falls under distributed rate limiting, handing back the
 * message context asynchronously or throwing AbilityException.
 */
package com.quanovio.abilityweb.service.limit.global;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;

import reactor.core.publisher.Mono;

public interface JudgeRateLimiterService {

    /**
     * 判断是否分布式限流
     * @param  msgContext 消息上下文
     */
    Mono<MsgContext> judgeRate(final MsgContext msgContext)
            throws AbilityException;
}
