/*
 * Serves JSON requests through the ESB service, and a GET entry reuses the same path. Until
 * ability initialisation finishes, each request gets status 500 and a JSON refusal. After that,
 * the service result becomes a 200 body carrying the context's self-defined headers, and errors go
 * to the error component.
 */
package com.quanovio.abilityweb.handler;

import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.util.HttpUtil;
import com.quanovio.abilityweb.component.error.ErrorReturnComponent;
import com.quanovio.abilityweb.config.init.InitAbilityConfig;
import com.quanovio.abilityweb.service.esb.EsbService;
import com.quanovio.abilityweb.util.PrintTLogUtil;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

/**
 * json格式请求处理类
 */
@Component
public class JsonHandler {

    @Resource
    private EsbService esbService;

    @Resource
    ErrorReturnComponent errorReturnComponent;


    /**
     * Json格式请求入口
     *
     * @param serverRequest
     * @return
     */
    public Mono<ServerResponse> doAbility(final ServerRequest serverRequest) {
        MsgContext msgContext = new MsgContext();
        // The check comes before the service call, so no request work starts during startup; the
        // refusal map carries rspCode "9999".
        if (!InitAbilityConfig.getIsFinished()) {
            Map result = new HashMap(8);
            result.put("rspCode", "9999");
            result.put("rspDesc", "请求失败！请等待能力初始化完成，能力平台启动中...");
            return ServerResponse.status(HttpStatus.INTERNAL_SERVER_ERROR.value())
                    .contentType(MediaType.APPLICATION_JSON_UTF8)
                    .body(Mono.just(result), Map.class);
        }

        // Unlike the form-data handler, this path accepts any HTTP method.
        return esbService.doService(serverRequest, msgContext)
                .flatMap(s -> {
                    // The out-log is printed before the JSON content type is set on the context,
                    // the reverse of the form-data handler's order.
                    PrintTLogUtil.printRequestOutLog(msgContext);
                    HttpUtil.setContentType(msgContext, MediaType.APPLICATION_JSON_UTF8_VALUE);
                    return ServerResponse.ok()
                            .headers(httpHeaders -> msgContext.getSelfDefHeader().getSelfDefRspMap().forEach((k, v) -> httpHeaders.add(k, v)))
                            .syncBody(s);
                })
                .onErrorResume(e -> errorReturnComponent.doErrorReturn(e, msgContext, MediaType.APPLICATION_JSON_UTF8, "json"));
    }


    /**
     * json GET请求入口
     *
     * @param serverRequest
     * @return
     */
    public Mono<ServerResponse> doGetAbility(ServerRequest serverRequest) {
        serverRequest.exchange().getRequest().mutate().header("Content-Type", "application/json");
        return doAbility(serverRequest);
    }


}
