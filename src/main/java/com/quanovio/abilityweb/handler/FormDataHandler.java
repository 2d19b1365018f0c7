/*
 * Serves form-data requests by refusing them until ability initialisation has finished and
 * accepting only POST. It then runs each request through the ESB service and returns the result
 * with the custom response headers. A fresh message context per request carries headers and log
 * data between the service, the logger and the error path.
 */
package com.quanovio.abilityweb.handler;

import com.quanovio.abilitycommon.model.bo.CodeMsg;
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

@Component
public class FormDataHandler {

    @Resource
    private EsbService esbService;

    @Resource
    ErrorReturnComponent errorReturnComponent;




    /**
     * form-data格式请求入口
     *
     * @param serverRequest
     * @return
     */
    public Mono<ServerResponse> doAbility(final ServerRequest serverRequest) {
        MsgContext msgContext = new MsgContext();
        // While initialisation is unfinished, the request gets status 500 and a JSON map with
        // rspCode "9999", and the service is never called.
        if (!InitAbilityConfig.getIsFinished()) {
            Map result = new HashMap(8);
            result.put("rspCode", "9999");
            result.put("rspDesc", "请求失败！请等待能力初始化完成，能力平台启动中...");
            return ServerResponse.status(HttpStatus.INTERNAL_SERVER_ERROR.value())
                    .contentType(MediaType.APPLICATION_JSON_UTF8)
                    .body(Mono.just(result), Map.class);
        }
        // Any other method gets status 500 with the ESB request error code message as JSON.
        if (serverRequest.method().matches("POST")) {

            return esbService.doService(serverRequest, msgContext)
                    .flatMap(s -> {
                        // Records multipart/form-data on the context, and each entry of the
                        // context's self-defined response map is then added as a response header.
                        HttpUtil.setContentType(msgContext,"multipart/form-data");
                        PrintTLogUtil.printRequestOutLog(msgContext);
                        return ServerResponse.ok()
                                .headers(httpHeaders -> msgContext.getSelfDefHeader().getSelfDefRspMap().forEach((k, v) -> httpHeaders.add(k, v)))
                                .syncBody(s);
                    })
                    .onErrorResume(e -> errorReturnComponent.doErrorReturn(e, msgContext, MediaType.APPLICATION_JSON, "formData"));
        }else {
            return ServerResponse.status(HttpStatus.INTERNAL_SERVER_ERROR.value())
                    .contentType(MediaType.APPLICATION_JSON_UTF8)
                    .body(Mono.just(CodeMsg.ESB_REQUEST_ERROR), CodeMsg.class);
        }

    }




}
