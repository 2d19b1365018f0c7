/*
 * Handles multipart form-data messages. Request and response validation do nothing.
 * checkDataEqualsOut marks the context as uniform when the ability's output protocol is in the
 * form-data list. No mock body is produced.
 */
package com.quanovio.abilityweb.service.check.message.impl;

import com.quanovio.abilitycommon.constant.Constants;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilityweb.model.po.AbilityParamPO;
import com.quanovio.abilityweb.service.check.message.MessgeService;

public class FormDataMessageService implements MessgeService {

    @Override
    public void validReqMessage(MsgContext msgCon) throws AbilityException {

    }

    @Override
    public void validRspMessage(MsgContext msgCo) throws AbilityException {

    }

    @Override
    public void checkDataEqualsOut(MsgContext msgContext) {
        // The flag is only ever set to true here and never cleared, so a value that is already
        // true stays true.
        if (Constants.OutTypeList.formDataList.contains(msgContext.getEsbAbility().getOutputProtocal())){
           msgContext.setUniformityFlag(true);
        }
    }

    @Override
    public String getMockMsg(MsgContext msgCon, AbilityParamPO abilityParamPO) {

        return null;
    }

    @Override
    public String getcontentType() {
        return "multipart/form-data";
    }
}
