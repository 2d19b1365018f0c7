/*
 * Pass-through transform: request and response bytes are left unchanged, and only the response
 * text is filled in by decoding the stored response bytes as UTF-8. Deploying sets the matching
 * transform type to 0 and never reads the AbilityTransPO.
 */
package com.quanovio.abilityweb.service.transform.impl;

import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilityweb.model.po.AbilityTransPO;
import com.quanovio.abilityweb.service.transform.TransFormService;

import org.apache.http.Consts;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service("transFormNone")
public class TransFormNoneServiceImpl implements TransFormService {

    private static Logger logger = LogManager.getLogger(TransFormNoneServiceImpl.class);

    @Override
    public void invokeTransFront(MsgContext msgContext) {
        logger.debug("无报文转换");
    }

    @Override
    public void invokeTransBack(MsgContext msgContext) {
        // Unlike invokeTransFront, this still does work: it sets the response text, as the data
        // transform does after its rewrite.
        logger.debug("无报文转换");
        //byts数组转字符串，解码方式
        msgContext.setRspText(new String(msgContext.getTlogRspHeader().getRspData(), Consts.UTF_8));
    }

    @Override
    public void deployEsbServiceReq(EsbAbility esbAbility, AbilityTransPO abilityTransPO) {
        esbAbility.setReqTransType(0);
    }

    @Override
    public void deployEsbServiceRsp(EsbAbility esbAbility, AbilityTransPO abilityTransPO) {
        esbAbility.setRspTransType(0);
    }
}
