/*
 * Runs per-ability JavaScript through MngHelperService.eval to rewrite request and response
 * messages held in a MsgContext. invokeTransFront records the request text, runs the front logic
 * and replaces the request bytes with the script's string result, keeping the previous bytes in
 * oldReqData. invokeTransBack rebuilds the request object, falling back to oldReqData when that
 * fails and front logic exists, then replaces the response bytes with the back script's result.
 * The deploy methods copy transform type and logic from an AbilityTransPO onto the EsbAbility that
 * the invoke methods later read.
 */
package com.quanovio.abilityweb.service.transform.impl;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.js.MngHelperService;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.model.bo.system.TlogReqHeader;
import com.quanovio.abilitycommon.model.bo.system.TlogRspHeader;
import com.quanovio.abilityweb.model.po.AbilityTransPO;
import com.quanovio.abilityweb.service.transform.TransFormService;

import java.util.Objects;

import javax.script.ScriptException;

import org.apache.http.Consts;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("transFormLogic")
public class TransFormLogicServiceImpl implements TransFormService {

    private static Logger logger = LogManager.getLogger(TransFormLogicServiceImpl.class);
    @Autowired
    private MngHelperService mngHelperService;

    @Override
    public void invokeTransFront(MsgContext msgContext) {

        EsbAbility esbAbility = msgContext.getEsbAbility();
        logger.debug("调用前报文转换");
        TlogReqHeader tlogReqHeader = msgContext.getTlogReqHeader();
        // The request text is recorded before the script runs, so it holds the untransformed bytes
        // decoded as UTF-8.
        msgContext.setReqText(new String(msgContext.getTlogReqHeader().getReqData(), Consts.UTF_8));
        try {
            String logic = esbAbility.getFrontLogic();
            // Missing front logic fails with E_INVOKE_NO_LOGIC rather than passing the request
            // through unchanged.
            if (Objects.isNull(logic)) {
                throw new AbilityException(CodeMsg.E_INVOKE_NO_LOGIC);
            }
            //调用js
            String funName = esbAbility.getAbilityEname() + esbAbility.getAbilityVersion() + "frontFun";
            // Name, version and suffix are joined and dots become underscores; e.g. name "order"
            // and version "1.0" give "order1_0frontFun".
            funName = funName.replace(".", "_");
            // The script receives the whole MsgContext as its only argument and must return a
            // String, otherwise E_INVOKE_NO_SUPPORT is thrown.
            Object result = mngHelperService.eval(funName, logic, new Object[]{msgContext});
            if (!(result instanceof String)) {
                logger.error("返回类型不支持处理");
                throw new AbilityException(CodeMsg.E_INVOKE_NO_SUPPORT);
            }
            // The earlier bytes are saved before overwriting so invokeTransBack can retry building
            // the request object from them.
            tlogReqHeader.setOldReqData(tlogReqHeader.getReqData());
            tlogReqHeader.setReqData(((String) result).getBytes(Consts.UTF_8));
            msgContext.setTlogReqHeader(tlogReqHeader);
        } catch (ScriptException e) {
            throw new AbilityException(CodeMsg.E_INVOKE_COMLOGIC_ERROR.fillArgs(":文件" + e.getFileName() + "中,第" + e.getLineNumber() + "行，第" + e.getColumnNumber() + "位,错误信息：" + e.getMessage()));
        } catch (AbilityException e) {
            throw e;
        } catch (Exception e) {
            throw new AbilityException(CodeMsg.E_INVOKE_COMLOGIC_ERROR.fillArgs(":" + e.getMessage()));
        }
    }

    @Override
    public void invokeTransBack(MsgContext msgContext) {

        EsbAbility esbAbility = msgContext.getEsbAbility();
        logger.debug("调用后报文转换");
        TlogRspHeader tlogRspHeader = msgContext.getTlogRspHeader();
        // Response text is recorded before transformation, decoded as UTF-8.
        msgContext.setRspText(new String(msgContext.getTlogRspHeader().getRspData(), Consts.UTF_8));

        try {
            String logic = esbAbility.getBackLogic();
            if (Objects.isNull(logic)) {
                throw new AbilityException(CodeMsg.E_INVOKE_NO_LOGIC);
            }
            //调用js
            String funName = esbAbility.getAbilityEname() + esbAbility.getAbilityVersion() + "BackFun";
            funName = funName.replace(".", "_");
            // Cleared first so that, if the rebuild below throws and there is no front logic,
            // reqObj stays null rather than holding an earlier value.
            msgContext.getTlogReqHeader().setReqObj(null);
            try {
                msgContext.getTlogReqHeader().setReqObj(msgContext.getTlogReqHeader().getReqObj(msgContext));
            } catch (Exception e) {
                String frontLogic = esbAbility.getFrontLogic();
                if (!Objects.isNull(frontLogic)) {
                    logger.warn("使用修改前请求报文进行处理！");
                    msgContext.getTlogReqHeader().setReqData(msgContext.getTlogReqHeader().getOldReqData());
                    msgContext.getTlogReqHeader().setReqObj(msgContext.getTlogReqHeader().getReqObj(msgContext));
                } else {
                    e.printStackTrace();
                }
            }
            // The back script also gets the whole MsgContext, now carrying the rebuilt request
            // object.
            Object result = mngHelperService.eval(funName, logic, new Object[]{msgContext});
            if (!(result instanceof String)) {
                logger.error("返回类型不支持处理");
                throw new AbilityException(CodeMsg.E_INVOKE_NO_SUPPORT);
            }
            // Unlike the request side, the response is encoded with the context's response
            // encoding rather than fixed UTF-8.
            tlogRspHeader.setRspData(((String) result).getBytes(msgContext.getRspStringEncoding()));
            msgContext.setTlogRspHeader(tlogRspHeader);
        } catch (ScriptException e) {
            throw new AbilityException(CodeMsg.E_INVOKE_COMLOGIC_ERROR.fillArgs(":文件" + e.getFileName() + "中,第" + e.getLineNumber() + "行，第" + e.getColumnNumber() + "位,错误信息：" + e.getMessage()));
        } catch (AbilityException e) {
            throw e;
        } catch (Exception e) {
            throw new AbilityException(CodeMsg.E_INVOKE_COMLOGIC_ERROR.fillArgs(":" + e.getMessage()));
        }
    }

    /**
     * Copies only the request-side type and front logic; the response-side fields are set by
     * deployEsbServiceRsp.
     */
    @Override
    public void deployEsbServiceReq(EsbAbility esbAbility, AbilityTransPO abilityTransPO) {
        esbAbility.setReqTransType(abilityTransPO.getReqTransType());
        esbAbility.setFrontLogic(abilityTransPO.getFrontLogic());
    }

    @Override
    public void deployEsbServiceRsp(EsbAbility esbAbility, AbilityTransPO abilityTransPO) {
        esbAbility.setRspTransType(abilityTransPO.getRspTransType());
        esbAbility.setBackLogic(abilityTransPO.getBackLogic());
    }
}
