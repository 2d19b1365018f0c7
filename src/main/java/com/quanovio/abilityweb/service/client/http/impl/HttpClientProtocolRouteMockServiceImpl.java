/*
 * Answers a send without any network call. It loads the stored parameter record for the message's
 * ability and asks the output protocol's handler for a mock message built from it. That text is
 * written as UTF-8 bytes into the response header of the same context, which is then returned.
 */
package com.quanovio.abilityweb.service.client.http.impl;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilityweb.mapper.AbilityParamMapper;
import com.quanovio.abilityweb.model.po.AbilityParamPO;
import com.quanovio.abilityweb.service.check.message.MessageProtocolFactory;
import com.quanovio.abilityweb.service.client.http.HttpClientProtocolRouteService;

import javax.annotation.Resource;

import org.apache.http.Consts;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

/**
 * MOCK   mock 消息发送者
 */
@Component("mockHttpClient")
public class HttpClientProtocolRouteMockServiceImpl implements HttpClientProtocolRouteService {

    private static Logger logger = LogManager.getLogger(HttpClientProtocolRouteMockServiceImpl.class);

    @Resource
    private AbilityParamMapper abilityParamMapper;
    @Override
    public Mono<MsgContext> send(final MsgContext msgContext) throws AbilityException {
        // Mono.just runs sendMsCxt right away, so a missing template throws at call time rather
        // than reaching subscribers as an error signal.
        return Mono.just(sendMsCxt(msgContext));
    }

    @Override
    public MsgContext sendMsCxt(MsgContext msgContext) throws AbilityException {
        AbilityParamPO abilityParamPO = abilityParamMapper.queryByAbilityId(msgContext.getEsbAbility().getAbilityId());
        // With no stored record there is no template to build a mock from, so the call fails with
        // a service error.
        if (abilityParamPO == null) {
            throw new AbilityException(CodeMsg.E_HP_SVC_ERR.fillArgs(new Object[]{":mock调用失败，未查询到返回模版数据！"}));
        }
        String result = MessageProtocolFactory.getInstance(msgContext.getEsbAbility().getOutputProtocal()).getMockMsg(msgContext, abilityParamPO);
        // The caller's own context object is changed and returned.
        msgContext.getTlogRspHeader().setRspData(result.getBytes(Consts.UTF_8));
        return msgContext;
    }
}
