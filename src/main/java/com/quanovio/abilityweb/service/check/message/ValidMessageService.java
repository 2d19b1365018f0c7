/*
 * Entry points to validate a message context's request and its response.
 */
package com.quanovio.abilityweb.service.check.message;

import com.quanovio.abilitycommon.model.bo.system.MsgContext;

public interface ValidMessageService {

    void doValidateReq(final MsgContext msgContext);

    void doValidateRsp(final MsgContext msgContext);
}
