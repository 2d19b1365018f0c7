/*
 * Validates JSON request and response bodies against the ability's input and output JSON schemas,
 * and supplies a JSON mock response. Each validation decodes the raw bytes as UTF-8, rejects text
 * that does not start with "{", then runs the schema check. Every failure, including the ones
 * raised inside the method, comes out as a single AbilityException carrying the request or
 * response error code.
 */
package com.quanovio.abilityweb.service.check.message.impl;

import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.quanovio.abilitycommon.constant.Constants;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.model.bo.system.TlogRspHeader;
import com.quanovio.abilityweb.model.po.AbilityParamPO;
import com.quanovio.abilityweb.service.check.message.MessgeService;
import com.quanovio.abilityweb.util.JsonShemaValidator;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JsonMessgeService implements MessgeService {

    private static Logger logger = LogManager.getLogger(JsonMessgeService.class);

    @Override
    public void validReqMessage(MsgContext msgCon) throws AbilityException {
        try {
            // Decoding by charset name can throw the checked UnsupportedEncodingException, which
            // the catch below handles.
            String req =  new String(msgCon.getTlogReqHeader().getReqData(), "UTF-8");
            // Only the first character is checked, so a body with leading whitespace, or a
            // top-level JSON array, is rejected before schema validation runs.
            if (!req.startsWith("{")) {
                throw new AbilityException(CodeMsg.E_REQ_VALID_REQ_ERROR.fillArgs(
                        "报文：##" + req + "##，错误信息：报文协议非json数据"));
            }
            ProcessingReport msg = JsonShemaValidator.validatorSchema(msgCon.getEsbAbility().getJsonInputSchema(), req);
            if (!msg.isSuccess()) {
                throw new AbilityException(CodeMsg.E_REQ_VALID_REQ_ERROR.fillArgs(
                        "报文：##" + req + "##，错误信息：" +  msg.toString()));
            }
        } catch (Exception e) {
            // The AbilityExceptions thrown above are caught here too, so the final message is the
            // error code filled with a colon plus the inner exception's message.
            logger.error("请求报文格式错误", e);
            throw new AbilityException(CodeMsg.E_REQ_VALID_REQ_ERROR.fillArgs(":" + e.getMessage()));
        }
    }

    @Override
    public void validRspMessage(MsgContext msgCon) throws AbilityException {

        try {
            String rspText = new String(msgCon.getTlogRspHeader().getRspData(), Consts.UTF_8);
            if(rspText==null|| StringUtils.isBlank(rspText)) {
                throw new AbilityException(CodeMsg.E_REQ_VALID_RSP_ERROR.fillArgs("落地节点返回报文为空"));
            }
            // A non-JSON response is first raised with the request error code, but the catch below
            // rewraps it under the response error code.
            if (!rspText.startsWith("{")) {
                throw new AbilityException(CodeMsg.E_REQ_VALID_REQ_ERROR.fillArgs(
                        "报文：##" + rspText + "##，错误信息：报文协议非json数据"));
            }
            ProcessingReport msg = JsonShemaValidator.validatorSchema(msgCon.getEsbAbility().getJsonOutputSchema(), rspText);
            if (!msg.isSuccess()) {
                throw new AbilityException(CodeMsg.E_REQ_VALID_RSP_ERROR.fillArgs(
                        "报文：##" + rspText + "##，错误信息：" +  msg.toString()));
            }
        } catch (Exception e) {
            logger.error("响应报文格式错误", e);
            throw new AbilityException(CodeMsg.E_REQ_VALID_RSP_ERROR.fillArgs(":" + e.getMessage()));
        }
    }

    @Override
    public void checkDataEqualsOut(MsgContext msgContext) {
        if (Constants.OutTypeList.jsonList.contains(msgContext.getEsbAbility().getOutputProtocal())){
            msgContext.setUniformityFlag(true);
        }
    }

    @Override
    public String getMockMsg(MsgContext msgCon, AbilityParamPO abilityParamPO) {
        TlogRspHeader tlogRspHeader = new  TlogRspHeader();
        Map map = new HashMap(8);
        map.put("Content-Type","application/json");
        tlogRspHeader.setHeaders(map);
        // Replaces any response header already on the context with one whose only header is
        // Content-Type application/json. The JSON template is returned as stored, even if it is
        // null or empty.
        msgCon.setTlogRspHeader(tlogRspHeader);
        return abilityParamPO.getRspJsonTemplate();
    }

    @Override
    public String getcontentType() {
        return "application/json";
    }
}
