/*
 * Declares a contract with two steps, each taking a message context, returning nothing and
 * signalling failure by throwing AbilityException.
 */
package com.quanovio.abilityweb.service.token;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;

public interface TokenRefresh {

    /**
     * token缓存
     */
    void doRefresh(MsgContext msgContext) throws AbilityException;

    /**
     * 参数拼接
     */
    void doSplicing(MsgContext msgContext) throws AbilityException;

}
