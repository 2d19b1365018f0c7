/*
 * Rewrites request and response bodies by passing an object taken from the message headers through
 * a text template held on the EsbAbility, then storing the result back as UTF-8 bytes.
 * invokeTransFront uses the front template and the request header, while invokeTransBack uses the
 * back template and the response header and also refreshes the response text. The deploy methods
 * copy the transform type and template from an AbilityTransPO onto the EsbAbility, which is where
 * the invoke methods later read the template.
 */
package com.quanovio.abilityweb.service.transform.impl;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.util.ParseUtil;
import com.quanovio.abilityweb.model.po.AbilityTransPO;
import com.quanovio.abilityweb.service.transform.TransFormService;

import org.apache.http.Consts;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * The bean name transFormData tells this strategy apart from the other TransFormService beans.
 */
@Service("transFormData")
public class TransFormDataServiceImpl implements TransFormService {

    private static Logger logger = LogManager.getLogger(TransFormDataServiceImpl.class);

    @Override
    public void invokeTransFront(MsgContext msgContext) {

        logger.debug("请求报文转换");
        // Any exception here, including one from a null header, template or parse, is logged and
        // rethrown as E_TRANS_FRONT_ERROR, so the caller gets only the code while the cause stays
        // in the log.
        try {
            Object object = msgContext.getTlogReqHeader().getReqObj(msgContext);
            String template = msgContext.getEsbAbility().getFrontTemplate();
            String body = ParseUtil.doParse(object, template);
            msgContext.getTlogReqHeader().setReqData(body.getBytes(Consts.UTF_8));
        } catch (Exception e) {
            logger.error("请求报文转换错误", e);
            throw new AbilityException(CodeMsg.E_TRANS_FRONT_ERROR);
        }
    }

    @Override
    public void invokeTransBack(MsgContext msgContext) {

        logger.debug("响应报文转换");
        try {
            Object object = msgContext.getTlogRspHeader().getRspObj(msgContext);
            String template = msgContext.getEsbAbility().getBackTemplate();
            String body = ParseUtil.doParse(object, template);
            msgContext.getTlogRspHeader().setRspData(body.getBytes(Consts.UTF_8));
            // Decodes the bytes just stored, so the response text matches the rewritten body.
            msgContext.setRspText(new String(msgContext.getTlogRspHeader().getRspData(), Consts.UTF_8));
        } catch (Exception e) {
            logger.error("响应报文转换错误", e);
            throw new AbilityException(CodeMsg.E_TRANS_BACK_ERROR);
        }
    }

    @Override
    public void deployEsbServiceReq(EsbAbility esbAbility, AbilityTransPO abilityTransPO) {
        // Only request-side fields are set here; deployEsbServiceRsp handles the response side.
        esbAbility.setReqTransType(abilityTransPO.getReqTransType());
        esbAbility.setFrontTemplate(abilityTransPO.getFrontTemplate());
    }

    @Override
    public void deployEsbServiceRsp(EsbAbility esbAbility, AbilityTransPO abilityTransPO) {
        esbAbility.setRspTransType(abilityTransPO.getRspTransType());
        esbAbility.setBackTemplate(abilityTransPO.getBackTemplate());
    }
}
