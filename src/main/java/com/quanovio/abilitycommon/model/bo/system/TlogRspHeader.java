/*
 * Holds the response bytes and headers of one message and caches one parsed response object in
 * rspObj. The two getRspObj overloads fill the same cache by different routes. The no-argument one
 * reads rspData as UTF-8 JSON into a Map, while the other uses the ability's output protocol and
 * class. Whichever runs first decides the cached type, and a later call to the other overload
 * returns that same object.
 */
package com.quanovio.abilitycommon.model.bo.system;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.util.JacksonUtil;

import lombok.Data;

/**
 * 响应报文及响应日志信息
 */
@Data
public class TlogRspHeader {

    /** 响应报文 */
    private byte[] rspData;

    /** 返回给调用方的响应报文 */
    private String rspDataString;

    /** 响应头 */
    private Map<String, String> headers;

    /** 响应对象（解析后保留，置空后重新解析） */
    private Object rspObj;

    /**
     * 取响应对象，未解析时把json响应报文解析为Map（xml调用方、json落地时由它转为xml）
     */
    public Object getRspObj() {
        // Unlike the other overload, this one checks for a null rspData, so no parse is tried and
        // null is returned.
        if (rspObj == null && rspData != null) {
            try {
                rspObj = JacksonUtil.toMap(new String(rspData, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new AbilityException(CodeMsg.E_REQ_VALID_RSP_ERROR.fillArgs(":响应报文解析失败," + e.getMessage()), e);
            }
        }
        return rspObj;
    }

    /**
     * 取响应对象，未解析时按落地协议把rspData解析为能力的响应类
     */
    public Object getRspObj(MsgContext msgContext) {
        // The output protocol comes from the ability itself, whereas the request side reads its
        // input protocol from MsgContext.
        if (rspObj == null) {
            EsbAbility esbAbility = msgContext.getEsbAbility();
            try {
                rspObj = MsgDataParser.parse(rspData, esbAbility.getOutputProtocal(), esbAbility,
                        esbAbility.getOutputClassName(), esbAbility.getContextRsp());
            } catch (Exception e) {
                throw new AbilityException(CodeMsg.E_REQ_VALID_RSP_ERROR.fillArgs(":响应报文解析失败," + e.getMessage()), e);
            }
        }
        return rspObj;
    }
}
