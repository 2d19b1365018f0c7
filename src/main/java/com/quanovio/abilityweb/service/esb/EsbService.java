/*
 * Declares the contract for making the actual service call from a reactive server request and
 * message context, yielding the response text asynchronously or throwing AbilityException.
 */
package com.quanovio.abilityweb.service.esb;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;

import org.springframework.web.reactive.function.server.ServerRequest;

import reactor.core.publisher.Mono;

public interface EsbService {

    /**
     * 真正的做服务调用
     */
    public Mono<String> doService(ServerRequest servReq, MsgContext msgContext)
            throws AbilityException;
}
