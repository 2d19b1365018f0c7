/*
 * Picks a WebClient sender by component name. Spring injects every WebClientProtocolRouteService
 * bean into the map keyed by bean name, and getStrategy looks up the component name followed by
 * the WebClient suffix. When no bean matches, it returns the nomalWebClient bean.
 */
package com.quanovio.abilityweb.service.client.webclient;

import com.quanovio.abilityweb.service.client.ClientRouteService;
import com.quanovio.abilityweb.service.client.FactoryForClientService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 描述：WebClient 策略选择类
 *
 */
@Service("WebClientUnifiedCall")
public class FactoryForWebClientServiceImpl implements FactoryForClientService {

    //所有实现类的策略集合
    @Resource
    Map<String, WebClientProtocolRouteService> strategys = new ConcurrentHashMap<>(2);

    @Resource(name = "nomalWebClient")
    private WebClientProtocolRouteService webClientProtocolRouteService;

    private static final String WEB_CLIENT = "WebClient";

    @Override
    public ClientRouteService getStrategy(String component) {
        // Example: component "Foo" looks up "FooWebClient"; with no bean of that name the
        // nomalWebClient bean is returned, so the result is never null while that bean is
        // injected.
        WebClientProtocolRouteService strategy = strategys.get(component + WEB_CLIENT);
        if (strategy == null) {
            return webClientProtocolRouteService;
        }
        return strategy;
    }
}
