/*
 * Produces a mock response without calling any external service. It looks up the stored response
 * template for the context's ability id, and the message handler for the ability's output protocol
 * renders a response from it. That response is stored as UTF-8 bytes in the context's response log
 * header, logged, and the same context is returned wrapped in a Mono.
 */
package com.quanovio.abilityweb.service.client.webclient.impl;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilityweb.mapper.AbilityParamMapper;
import com.quanovio.abilityweb.model.po.AbilityParamPO;
import com.quanovio.abilityweb.service.check.message.MessageProtocolFactory;
import com.quanovio.abilityweb.service.client.webclient.WebClientProtocolRouteService;
import com.quanovio.abilityweb.util.PrintTLogUtil;

import javax.annotation.Resource;

import org.apache.http.Consts;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

/**
 * @Description: 处理Mock测试模版实现类
 **/
@Service("mockWebClient")
public class WebClientProtocolRouteMockServiceImpl implements WebClientProtocolRouteService {

    /**
     * Supplies the template row, keyed by ability id.
     */
    @Resource
    private AbilityParamMapper abilityParamMapper;
    /**
     * 越过调用第三方接口，根据响应模版拼接响应报文后，返回响应内容
     * @param msgContext 消息上下文
     * @return 报文提起的响应消息
     * @throws AbilityException
     */
    @Override
    public Mono<MsgContext> send(MsgContext msgContext) throws AbilityException {
        // 查询mock的响应报文模版
        AbilityParamPO abilityParamPO = abilityParamMapper.queryByAbilityId(msgContext.getEsbAbility().getAbilityId());
        // Without a template row no mock can be rendered, so the call fails before reaching the
        // protocol handler.
        if (abilityParamPO == null) {
            throw new AbilityException(CodeMsg.E_HP_SVC_ERR.fillArgs(":mock调用失败，未查询到返回模版数据！"));
        }
        // 根据报文处理器，根据响应模版生产响应报文
        String result = MessageProtocolFactory
                .getInstance(msgContext.getEsbAbility().getOutputProtocal()).getMockMsg(msgContext,abilityParamPO);
        // 将响应报文设置到上下文对象中
        msgContext.getTlogRspHeader().setRspData(result.getBytes(Consts.UTF_8));
        // Called after rspData is set, so the context it receives already carries the mock bytes.
        PrintTLogUtil.printRespondOutLog(msgContext);

        // The context is already complete, so Mono.just emits it at once with no asynchronous
        // work.
        return Mono.just(msgContext);
    }

    @Override
    public MsgContext sendMsCxt(MsgContext msgContext) throws AbilityException {
        return null;
    }
}
