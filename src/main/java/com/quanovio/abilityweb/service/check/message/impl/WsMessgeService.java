/*
 * Handles web-service (text/xml) messages. Request and response validation do nothing, and
 * checkDataEqualsOut marks the context uniform when the output protocol is in the ws list.
 * getMockMsg returns the stored web-service response template with a text/xml Content-Type header.
 */
package com.quanovio.abilityweb.service.check.message.impl;

import com.quanovio.abilitycommon.constant.Constants;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.model.bo.system.TlogRspHeader;
import com.quanovio.abilityweb.model.po.AbilityParamPO;
import com.quanovio.abilityweb.service.check.message.MessgeService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.util.StringUtils;

/**
 * 报文校验接口实现
 */
public class WsMessgeService implements MessgeService {


    @Override
    public void validReqMessage(MsgContext msgCon){

    }

    @Override
    public void validRspMessage(MsgContext msgCon) {

    }

    @Override
    public void checkDataEqualsOut(MsgContext msgContext) {

        if (Constants.OutTypeList.wsList.contains(msgContext.getEsbAbility().getOutputProtocal())){
            msgContext.setUniformityFlag(true);
        }
    }

    @Override
    public String getMockMsg(MsgContext msgCon, AbilityParamPO abilityParamPO) {
        // The new header replaces any header on the context even when the method then throws for a
        // missing template.
        TlogRspHeader tlogRspHeader = new  TlogRspHeader();
        Map map = new HashMap(8);
        map.put("Content-Type","text/xml");
        tlogRspHeader.setHeaders(map);
        msgCon.setTlogRspHeader(tlogRspHeader);
        // Spring's isEmpty treats both null and "" as empty. The method has no throws clause, so
        // AbilityException must be unchecked.
        if(StringUtils.isEmpty(abilityParamPO.getRspWsTemplate())){
            throw new AbilityException(CodeMsg.E_REQ_VALID_RSP_ERROR.fillArgs(":webservice返回mock数据功能请自行保存数据"));
        }
        return abilityParamPO.getRspWsTemplate();
    }

    @Override
    public String getcontentType() {
        return "text/xml";
    }
}
