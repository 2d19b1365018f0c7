/*
 * Contract for a message transform strategy: rewrite the request and response payloads held in a
 * MsgContext, and copy its settings from an AbilityTransPO onto an EsbAbility.
 */
package com.quanovio.abilityweb.service.transform;

import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilityweb.model.po.AbilityTransPO;

public interface TransFormService {
    void invokeTransFront(MsgContext msgContext);

    void invokeTransBack(MsgContext msgContext);

    void deployEsbServiceReq(EsbAbility esbAbility, AbilityTransPO abilityTransPO);

    void deployEsbServiceRsp(EsbAbility esbAbility, AbilityTransPO abilityTransPO);
}
