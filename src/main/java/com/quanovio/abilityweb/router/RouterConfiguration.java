/*
 * Defines two WebFlux functional router beans that map request paths to handler methods.
 * routerService routes ability calls by path prefix and Accept type to the JSON, form-data, XML,
 * web-service and platform handlers. It also wraps each call with a per-request trans ID and the
 * shared in-flight counter currentCount: before increments the counter and the filter decrements
 * it once per call. routerSystem maps the token and congestion endpoints, which sit outside that
 * wrapping, so they get no trans ID and are not counted.
 */
package com.quanovio.abilityweb.router;

import com.quanovio.abilitycommon.util.UUIDUtil;
import com.quanovio.abilityweb.handler.FormDataHandler;
import com.quanovio.abilityweb.handler.JsonHandler;
import com.quanovio.abilityweb.handler.Oauth2Handler;
import com.quanovio.abilityweb.handler.PlatHandler;
import com.quanovio.abilityweb.handler.SystemInfoHandler;
import com.quanovio.abilityweb.handler.WebServiceHandler;
import com.quanovio.abilityweb.handler.XmlHandler;
import com.quanovio.abilityweb.model.bo.EsbDefaultServerRequest;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.slf4j.MDC;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.RouterFunctions;
import org.springframework.web.reactive.function.server.ServerResponse;
import reactor.core.publisher.Mono;

import static org.springframework.http.MediaType.ALL;
import static org.springframework.http.MediaType.APPLICATION_JSON;
import static org.springframework.http.MediaType.APPLICATION_JSON_UTF8;
import static org.springframework.http.MediaType.APPLICATION_XML;
import static org.springframework.http.MediaType.MULTIPART_FORM_DATA;
import static org.springframework.http.MediaType.TEXT_XML;
import static org.springframework.web.reactive.function.server.RequestPredicates.accept;

/**
 * 总线路由配置信息
 */
@Configuration
@Slf4j
public class RouterConfiguration {

    /*
    *
    * 当前并发数配置
    * */
    @Resource(name = "currentCount")
    private AtomicInteger currentCount;

    /*json的处理类*/
    @Resource
    private JsonHandler jsonHandler;

    /*xml的处理类*/
    @Resource
    private XmlHandler xmlHandler;

    /*webservice的处理类*/
    @Resource
    private WebServiceHandler webServiceHandler;

    /*oauth2的处理类*/
    @Resource
    private Oauth2Handler oauth2Handler;

    /*平台的一些请求服务*/
    @Resource
    private PlatHandler platHandler;

    /*平台的系统级配置*/
    @Resource
    private SystemInfoHandler systemInfoHandler;

    /*文件上传的处理类*/
    @Resource
    private FormDataHandler formDataHandler;


    /**
     * Builds the ability-call routes. Routes are tried in declaration order, and the first one
     * whose method, path pattern and accept predicate all match handles the request.
     */
    @Bean
    public RouterFunction<ServerResponse> routerService() {
        return RouterFunctions.route()

                // 只接受 accept 为 ALL 的请求
                .path("", b1 ->

                        b1
                                .nest(accept(ALL), b2 ->
                                        b2
                                                .POST("/api/**", accept(APPLICATION_JSON,APPLICATION_JSON_UTF8), jsonHandler::doAbility)
                                                .POST("/json/**", accept(APPLICATION_JSON,APPLICATION_JSON_UTF8), jsonHandler::doAbility)
                                                .POST("/OSN/api/**", jsonHandler::doAbility)
                                                .GET("/OSN/api/**", jsonHandler::doGetAbility)
                                                .POST("/formData/**", accept(MULTIPART_FORM_DATA), formDataHandler::doAbility)
                                                .POST("/xml/**", accept(APPLICATION_XML), xmlHandler::doAbility)
                                                .POST("/ws/**", accept(TEXT_XML), webServiceHandler::doAbility)
                                                .GET("/ws/**", accept(TEXT_XML), webServiceHandler::doAbility)
                                                .POST("/mock/OSN/api/**",accept(APPLICATION_JSON, APPLICATION_JSON_UTF8),jsonHandler::doAbility)
                                                .POST("/mock/json/**", accept(APPLICATION_JSON, APPLICATION_JSON_UTF8), jsonHandler::doAbility)
                                                .POST("/mock/xml/**", accept(APPLICATION_XML), xmlHandler::doAbility)
                                                .POST("/mock/ws/**", accept(TEXT_XML), webServiceHandler::doAbility)
                                                .GET("/plat/info", accept(APPLICATION_JSON), platHandler::doAbility)
                                                .before(request -> {
                                                    // Each request gets a fresh ID, stored in the
                                                    // logging MDC so log output can tie the START and
                                                    // END lines to one call.
                                                    String transId = UUIDUtil.generateUuid();
                                                    MDC.put("transId", transId);
                                                    // The request is counted on entry. The matching
                                                    // decrement is in the filter below, which watches
                                                    // the response, error and cancel signals.
                                                    currentCount.getAndIncrement();
                                                    log.info("########> {} <######### (..•˘_˘•..) ####################### START", request);
                                                    // Handlers receive this wrapper, which carries the
                                                    // trans ID, instead of the original request.
                                                    return new EsbDefaultServerRequest(request, transId);
                                                })
                                                .after((request, response) -> {
                                                    // This runs when the handler emits its
                                                    // ServerResponse, which happens before the body is
                                                    // written to the client.
                                                    log.info("########> {} <######### ┌(;￣◇￣)┘ ###################### END", request);
                                                    return response;
                                                })
                                                // 每个调用只出一次：应答（含拒绝）、出错（含处理中抛出的异常）或应答前取消，以先到者为准
                                                .filter((request, next) -> {
                                                    // This per-call flag makes leave take effect only
                                                    // once. Without it, a call that responds and is then
                                                    // cancelled would decrement twice and push the
                                                    // counter below the true in-flight number.
                                                    AtomicBoolean out = new AtomicBoolean();
                                                    Runnable leave = () -> {
                                                        if (out.compareAndSet(false, true)) {
                                                            currentCount.getAndDecrement();
                                                        }
                                                    };
                                                    // Mono.defer turns an exception thrown while
                                                    // next.handle builds its Mono into an error signal.
                                                    // doOnError then catches it, so the count still
                                                    // drops.
                                                    return Mono.defer(() -> next.handle(request)).doOnNext(response -> leave.run())
                                                            .doOnError(e -> leave.run()).doOnCancel(leave);
                                                })
                                )
                ).build();
    }

    /**
     * Builds the system routes. They are registered as a separate bean, so routerService's before,
     * after and filter steps do not apply to them.
     */
    @Bean
    public RouterFunction<ServerResponse> routerSystem() {
        // The token route has no accept predicate, while /system/congestion needs an Accept header
        // compatible with application/json;charset=UTF-8.
        return RouterFunctions.route()
                .path("", b1 ->

                        b1.nest(accept(ALL), b2 ->
                                b2
                                        .POST("/oauth/token", oauth2Handler::doService)
                                        .POST("/system/congestion", accept(APPLICATION_JSON_UTF8), systemInfoHandler::congestion)

                        )
                ).build();
    }


}
