package com.quanovio.abilityweb.service.abnormal;

import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;

public interface AbnormalGrabService {

    /**
     * 异常时, 使用 Aspect 抓取的异常
     * 1. 处理异常返回报文
     * 2. 打印异常日志
     *
     * @param msgContext msgContext
     */
    void programError(MsgContext msgContext, Throwable throwable);

    /**
     * 失败时, 返回调用
     * 1. 处理异常返回报文
     */
    void landingReturn(MsgContext msgContext);

    void printErrorMessageLog(CodeMsg codeMsg, MsgContext msgContext, String faultRegion, String faultNode);

}
