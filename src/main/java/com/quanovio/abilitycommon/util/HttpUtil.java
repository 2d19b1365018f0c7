/*
 * Stores the response Content-Type in the message's self-defined response headers, and a second
 * call replaces the earlier value under the same key.
 */
package com.quanovio.abilitycommon.util;

import com.quanovio.abilitycommon.model.bo.system.MsgContext;

/**
 * Http工具
 */
public class HttpUtil {

    private HttpUtil() {
    }

    /**
     * 设置响应的Content-Type（放入自定义响应头，由各handler写入响应）
     */
    public static void setContentType(MsgContext msgContext, String contentType) {
        msgContext.getSelfDefHeader().getSelfDefRspMap().put("Content-Type", contentType);
    }
}
