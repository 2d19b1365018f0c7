/*
 * Declares one operation that builds a proxy request head.
 */
package com.quanovio.abilityweb.service.proxy;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;

public interface BuildProxyMsgService {
    /**
     * Reports failure through the checked AbilityException.
     */
    void buildProxyReqHead(MsgContext msgContext) throws AbilityException;
}
