/*
 * Protocol-specific message handling: request and response validation, a check that response data
 * matches the expected output parameters, building a mock message from an ability parameter, and
 * reporting the content type served.
 */
package com.quanovio.abilityweb.service.check.message;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilityweb.model.po.AbilityParamPO;

/**
 * 协议报文校验
 */
public interface MessgeService {

    /**
     * 消费侧反序列化
     * 服务侧反序列化
     */
    void validReqMessage(MsgContext msgContext) throws AbilityException;

    /**
     * 消费侧序列化
     * 服务侧序列化
     */
    void validRspMessage(MsgContext msgContext) throws AbilityException;

    /**
     * 校验 响应参数数据和期望响应参数是否一致
     */
    void checkDataEqualsOut(MsgContext msgContext);


    /**
     * 消费侧
     */
    String getMockMsg(MsgContext msgContext, AbilityParamPO abilityParam);

    String getcontentType();
}
