/*
 * Picks the HTTP client strategy for a component. It looks up an injected strategy under the
 * component name plus "HttpClient", and falls back to the "nomalHttpClient" bean when none is
 * found.
 */
package com.quanovio.abilityweb.service.client.http;

import com.quanovio.abilityweb.service.client.ClientRouteService;
import com.quanovio.abilityweb.service.client.FactoryForClientService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * http客户端工厂实现
 */
@Service("HttpClientUnifiedCall")
public class FactoryForHttpClientServiceImpl implements FactoryForClientService {

    @Resource
    Map<String, HttpClientProtocolRouteService> strategys = new ConcurrentHashMap<String, HttpClientProtocolRouteService>(2);

    @Resource(name = "nomalHttpClient")
    private HttpClientProtocolRouteService httpClientProtocolRouteService;

    private static final String HTTP_CLIENT = "HttpClient";


    @Override
    public ClientRouteService getStrategy(String component) {
        // For component "abc" the key is "abcHttpClient"; a null component gives the key
        // "nullHttpClient".
        HttpClientProtocolRouteService strategy = strategys.get(component+HTTP_CLIENT);
        if(strategy == null){
            // 没有自定义的服务注册 用默认的client
            return httpClientProtocolRouteService;
        }
        return strategy;
    }

}
