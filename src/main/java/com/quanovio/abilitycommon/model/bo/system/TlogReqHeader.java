/*
 * Carries the request bytes, headers and receive details of one message, and lazily turns reqData
 * into the ability's input class through MsgDataParser.
 */
package com.quanovio.abilitycommon.model.bo.system;

import java.util.Map;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;

import lombok.Data;

/**
 * 请求报文及请求日志信息
 */
@Data
public class TlogReqHeader {

    /** 请求方法 */
    private String method;

    /** 请求报文 */
    private byte[] reqData;

    /** 前置转换前的请求报文 */
    private byte[] oldReqData;

    /** 请求头 */
    private Map<String, String> headersMap;

    /** 请求方ip */
    private String fromIp;

    /** 请求接收时间 */
    private Long reqRecvStartTime;

    /** 请求对象（解析后保留，置空后重新解析） */
    private Object reqObj;

    /**
     * 取请求对象，未解析时按请求协议把reqData解析为能力的请求类
     */
    public Object getReqObj(MsgContext msgContext) {
        // The parsed object is cached in reqObj, and setting it to null makes the next call parse
        // reqData again. A null reqData parses to null, so every call goes back to the parser.
        if (reqObj == null) {
            EsbAbility esbAbility = msgContext.getEsbAbility();
            try {
                reqObj = MsgDataParser.parse(reqData, msgContext.getInputProtocal(), esbAbility,
                        esbAbility.getInputClassName(), esbAbility.getContextReq());
            } catch (Exception e) {
                // Any parse or class-loading failure surfaces as E_REQ_VALID_REQ_ERROR, with the
                // cause's message appended.
                throw new AbilityException(CodeMsg.E_REQ_VALID_REQ_ERROR.fillArgs(":请求报文解析失败," + e.getMessage()), e);
            }
        }
        return reqObj;
    }
}
