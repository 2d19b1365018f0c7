/*
 * Contract for running the business-stage plugins over one message context.
 */
package com.quanovio.abilityweb.service.plugin;

import com.quanovio.abilitycommon.model.bo.system.MsgContext;

public interface BusinessService {
    void doService(MsgContext msgContext);
}
