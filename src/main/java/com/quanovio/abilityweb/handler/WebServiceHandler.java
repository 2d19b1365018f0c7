/*
 * Serves SOAP-style requests to registered abilities. Nothing is served until initialization
 * finishes. A request carrying a wsdl query parameter gets the stored WSDL of the ability named in
 * its path. A POST is passed to EsbService, and the reply is sent as XML together with any custom
 * response headers that the service left in the shared MsgContext. Errors from that chain go to
 * ErrorReturnComponent, and any other method gets HTTP 500.
 */
package com.quanovio.abilityweb.handler;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.util.HttpUtil;
import com.quanovio.abilitycommon.util.UrlUtil;
import com.quanovio.abilityweb.component.error.ErrorReturnComponent;
import com.quanovio.abilityweb.config.esbability.EsbAbilityMap;
import com.quanovio.abilityweb.config.init.InitAbilityConfig;
import com.quanovio.abilityweb.mapper.AbilityWsExtMapper;
import com.quanovio.abilityweb.mapper.DefinedExceptionMapper;
import com.quanovio.abilityweb.model.po.AbilityWsExtPO;
import com.quanovio.abilityweb.service.esb.EsbService;
import com.quanovio.abilityweb.util.PrintTLogUtil;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

@Component
public class WebServiceHandler {

    private static Logger logger = LogManager.getLogger(WebServiceHandler.class);

    @Resource
    private EsbService esbService;

    @Resource
    AbilityWsExtMapper abilityWsExtMapper;

    @Resource
    private DefinedExceptionMapper definedExceptionMapper;

    @Resource
    ErrorReturnComponent errorReturnComponent;

    public Mono<ServerResponse> doAbility(ServerRequest serverRequest) {
        // One context per request is shared by EsbService, the success branch, which reads custom
        // headers from it, and the error branch, which receives it for the error reply.
        MsgContext msgContext = new MsgContext();

        //能力初始化中，返回提示信息
        if (!InitAbilityConfig.getIsFinished()) {
            Map result = new HashMap(8);
            result.put("rspCode", "9999");
            result.put("rspDesc", "请求失败！请等待能力初始化完成，能力平台启动中...");
            return ServerResponse.status(HttpStatus.INTERNAL_SERVER_ERROR.value()).contentType(MediaType.TEXT_XML).body(Mono.just(result), Map.class);
        }

        /** 获取wsdl逻辑**/
        if (null != serverRequest.queryParams().get("wsdl")) {
            // getWsdl runs outside any reactive chain, so an AbilityException from initAbility is
            // thrown directly out of doAbility instead of reaching onErrorResume.
            String wsdlStr = getWsdl(serverRequest);
            return ServerResponse.ok().contentType(MediaType.TEXT_XML).body(Mono.just(wsdlStr), String.class);
        }

        if (serverRequest.method().matches("POST")) {
            return esbService.doService(serverRequest, msgContext)
                    .flatMap(s -> {
                        HttpUtil.setContentType(msgContext, "application/xml");
                        PrintTLogUtil.printRequestOutLog(msgContext);
                        // Every entry of the self-defined response map placed in the context by
                        // the service becomes a response header.
                        return ServerResponse.ok().headers(httpHeaders -> msgContext.getSelfDefHeader().getSelfDefRspMap().forEach((k, v) -> {
                            httpHeaders.add(k, v);
                        })).syncBody(s);
                    })
                    .onErrorResume(e -> errorReturnComponent.doErrorReturn(e, msgContext, MediaType.TEXT_XML, "ws")); // 返回错误信息
        } else {
            return ServerResponse.status(HttpStatus.INTERNAL_SERVER_ERROR.value()).contentType(MediaType.TEXT_XML).body(Mono.just(CodeMsg.ESB_REQUEST_ERROR), CodeMsg.class);
        }
    }


    /**
     * 获取wsdl内容
     */
    private String getWsdl(ServerRequest request) {
        //获取能力信息
        EsbAbility esbAbility = this.initAbility(request);
        //获取wsdl内容
        AbilityWsExtPO abilityWsExtPO = new AbilityWsExtPO();
        abilityWsExtPO.setAbilityId(esbAbility.getAbilityId());
        // The lookup uses only the ability id and returns a single row, whose stored WSDL text is
        // sent as is.
        abilityWsExtPO = abilityWsExtMapper.queryLimitOne(abilityWsExtPO);
        return abilityWsExtPO.getAbilityWsdl();
    }


    /**
     * 初始化校验能力正确性
     */
    private EsbAbility initAbility(ServerRequest request) {
        try {

            // The ability alias is taken from the request path; a new MsgContext is passed because
            // this lookup needs no per-request state.
            String abilityAliasName = UrlUtil.getAbilityInfo(request.path(), new MsgContext());

            EsbAbility esbAbility = EsbAbilityMap.getAbility(abilityAliasName);

            if (esbAbility == null) {
                throw new AbilityException(CodeMsg.E_REQ_SVC_MARK_ERROR.fillArgs(":" + request.path()));
            }
            // An attend status of 0 is rejected with E_SVC_SIGN_OUT even when the ability is
            // registered.
            if (esbAbility.getAttendStatus() == 0) {
                throw new AbilityException(CodeMsg.E_SVC_SIGN_OUT.fillArgs(":" + abilityAliasName));
            }
            return esbAbility;

        } catch (AbilityException e) {
            throw e;
        } catch (Exception e) {
            throw new AbilityException(CodeMsg.E_REQ_SVC_MARK_ERROR.fillArgs(":" + request.path()));
        } catch (Throwable t) {
            throw new RuntimeException("系统异常");
        }
    }


}
