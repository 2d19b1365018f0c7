/*
 * Declares two operations: one takes a whole MsgContext, the other only a raw String body.
 */
package com.quanovio.abilityweb.service.safety;

import com.quanovio.abilitycommon.model.bo.system.MsgContext;

public interface SecurityReinService {

   void reinforcement(MsgContext msgContext);

   void relaunchAttack(String body);

}
