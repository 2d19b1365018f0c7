/*
 * Contract for the checking stage over a message context; failures surface as AbilityException.
 */
package com.quanovio.abilityweb.service.plugin;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;

public interface CheckService {
    void doService(MsgContext msgContext) throws AbilityException;
}
