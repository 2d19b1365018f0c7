/*
 * Delegates request and response transforms to an InterfaceService that runs an XML logic script
 * stored on the EsbAbility, and wraps script errors as E_INVOKE_COMLOGIC_ERROR with the reason
 * appended. The nested DataProcessingService bean, named "ability", supplies hooks that move data
 * between the MsgContext and script variables: doInitService parses the current payload into a
 * variable, and doAssignmentService writes that variable back as bytes. In both hooks, response
 * data takes priority over request data.
 */
package com.quanovio.abilityweb.service.transform.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilityweb.model.po.AbilityTransPO;
import com.quanovio.abilityweb.service.transform.TransFormService;
import com.quanovio.plugin.api.DataProcessingService;
import com.quanovio.plugin.api.InterfaceService;
import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;

import org.apache.http.Consts;
import org.apache.logging.log4j.LogManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("transFormXmlLogic")
public class TransFormXmlLogicServiceImpl implements TransFormService {

    private static final Logger log = LoggerFactory.getLogger(TransFormXmlLogicServiceImpl.class);
    private static org.apache.logging.log4j.Logger logger = LogManager.getLogger(TransFormLogicServiceImpl.class);
    @Autowired
    private InterfaceService interfaceService;

    @Override
    public void invokeTransFront(MsgContext msgContext) {
        String xml = msgContext.getEsbAbility().getFrontXmlLogic();
        try {
            // The whole MsgContext goes in with the script text; only InterfaceException is
            // converted, and other runtime exceptions propagate unchanged.
            interfaceService.doService(msgContext, xml);
        } catch (InterfaceException e) {
            throw new AbilityException(CodeMsg.E_INVOKE_COMLOGIC_ERROR.fillArgs("\n接口平台解析入参异常" + e.getMessage()), e);
        }
    }

    @Override
    public void invokeTransBack(MsgContext msgContext) {
        String xml = msgContext.getEsbAbility().getBackXmlLogic();
        try {
            // Same as the front call but runs the back script; the appended message marks the
            // failure as occurring while parsing output parameters.
            interfaceService.doService(msgContext, xml);
        } catch (InterfaceException e) {
            throw new AbilityException(CodeMsg.E_INVOKE_COMLOGIC_ERROR.fillArgs("\n接口平台解析出参异常" + e.getMessage()), e);
        }
    }

    @Override
    public void deployEsbServiceReq(EsbAbility esbAbility, AbilityTransPO abilityTransPO) {
        esbAbility.setReqTransType(abilityTransPO.getReqTransType());
        // Stores the script text itself, which invokeTransFront later reads back through
        // getFrontXmlLogic.
        esbAbility.setFrontXmlLogic(abilityTransPO.getFrontXmlLogic());
    }

    @Override
    public void deployEsbServiceRsp(EsbAbility esbAbility, AbilityTransPO abilityTransPO) {
        esbAbility.setRspTransType(abilityTransPO.getRspTransType());
        esbAbility.setBackXmlLogic(abilityTransPO.getBackXmlLogic());
    }

    /**
     * Script hook implementation that casts the system base object to MsgContext, so any other
     * base type fails with ClassCastException.
     */
    @Service("ability")
    static class DataProcessingVegaServiceImpl implements DataProcessingService {

        @Override
        public <M> FaceMsgContext<M> doInitService(FaceMsgContext<M> faceMsgContext) throws InterfaceException {
            MsgContext base = (MsgContext) faceMsgContext.getSystem().getBase();
            // Response bytes are checked first, so once a response exists it is the one parsed,
            // even if request bytes are also present.
            if (base.getTlogRspHeader() != null && base.getTlogRspHeader().getRspData() != null) {
                String rspJson = new String(base.getTlogRspHeader().getRspData(), Consts.UTF_8);
                // A body wrapped in square brackets is parsed as a JSON array, and anything else
                // as a JSON object; for example, [1,2] gives a JSONArray and {"a":1} gives a
                // JSONObject, while non-JSON text makes fastjson throw.
                if (rspJson.startsWith("[") && rspJson.endsWith("]")) {
                    faceMsgContext.getSystem().getVariable().put("rspText", JSONArray.parseArray(rspJson));
                } else {
                    faceMsgContext.getSystem().getVariable().put("rspText", JSONObject.parseObject(rspJson));
                }
            } else if (base.getTlogReqHeader() != null && base.getTlogReqHeader().getReqData() != null) {
                String reqJson = new String(base.getTlogReqHeader().getReqData(), Consts.UTF_8);
                if (reqJson.startsWith("[") && reqJson.endsWith("]")) {
                    faceMsgContext.getSystem().getVariable().put("reqText", JSONArray.parseArray(reqJson));
                } else {
                    faceMsgContext.getSystem().getVariable().put("reqText", JSONObject.parseObject(reqJson));
                }
            } else {
                // With neither payload present, the script has no input, so this fails before any
                // variable is set.
                throw new InterfaceException("\n\t脚本初始化发生错误，没有请求或响应报文");
            }
            // Returns null rather than the context; the variable map has already been changed in
            // place.
            return null;
        }

        @Override
        public <M> FaceMsgContext<M> doAssignmentService(FaceMsgContext<M> faceMsgContext) throws InterfaceException {
            MsgContext base = (MsgContext) faceMsgContext.getSystem().getBase();
            // Checks rspText before reqText, matching doInitService, and serializes the value with
            // toString, which for a fastjson JSONObject or JSONArray yields JSON text.
            if (faceMsgContext.getSystem().getVariable().get("rspText") != null) {
                base.getTlogRspHeader().setRspData(faceMsgContext.getSystem().getVariable().get("rspText").toString().getBytes(Consts.UTF_8));
            } else if (faceMsgContext.getSystem().getVariable().get("reqText") != null) {
                base.getTlogReqHeader().setReqData(faceMsgContext.getSystem().getVariable().get("reqText").toString().getBytes(Consts.UTF_8));
            } else {
                throw new InterfaceException("\n\t脚本结束赋值发生错误，没有请求或响应报文");
            }
            return null;
        }
    }
}
