/*
 * Entry point for message validation. It picks the protocol handler from MessageProtocolFactory,
 * using the context's input protocol for requests and the ability's output protocol for responses.
 * Schema checks are skipped when the ability's message-check setting equals NO.
 */
package com.quanovio.abilityweb.service.check.message.impl;

import com.quanovio.abilitycommon.constant.Constants;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilityweb.service.check.message.MessageProtocolFactory;
import com.quanovio.abilityweb.service.check.message.ValidMessageService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class ValidMessageServiceImpl implements ValidMessageService {

    private static Logger logger = LogManager.getLogger(ValidMessageServiceImpl.class);

    @Override
    public void doValidateReq(MsgContext msgContext) throws AbilityException {
        //是否不校验操作，检查数据等是否相同等操作单独处理掉
        MessageProtocolFactory.getInstance(msgContext.getInputProtocal()).checkDataEqualsOut(msgContext);
        // The uniformity check runs before this NO test, so the flag is set even when message
        // checking is switched off.
        if(Constants.AbilityBooleanType.NO.equals(msgContext.getEsbAbility().getIsMessageCheck())){
            return;
        }
        MessageProtocolFactory.getInstance(msgContext.getInputProtocal()).validReqMessage(msgContext);
    }

    @Override
    public void doValidateRsp(MsgContext msgContext) throws AbilityException {
        if(Constants.AbilityBooleanType.NO.equals(msgContext.getEsbAbility().getIsMessageCheck())){
            return;
        }
        // The handler is chosen by output protocol, so when the two protocols differ, a response
        // is checked by a different service than its request.
        String outputProtocal = msgContext.getEsbAbility().getOutputProtocal();
        MessageProtocolFactory.getInstance(outputProtocal).validRspMessage(msgContext);
    }


}
