/*
 * Picks the HTTP client strategy for a component: a bean registered under the component name plus
 * a fixed suffix wins, otherwise the web-client factory is used.
 */
package com.quanovio.abilityweb.service.client;

import com.quanovio.abilityweb.service.client.webclient.FactoryForWebClientServiceImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 描述:统一http调用 通道 默认调用此处
 * 当此服务存在该模式的http客户端方式后，切换调用方式为 自定义方式
 * 若 component + UnifiedCall 生成的key在strategys中找不到，取出的就是 webClient方式
 */
@Service("UnifiedClient")
public class UnifiedCallService {

    /**
     * Spring fills this map with FactoryForClientService beans keyed by bean name, so only beans
     * whose names end in the suffix can be matched.
     */
    @Resource
    Map<String, FactoryForClientService> strategys = new ConcurrentHashMap<>(3);

    @Resource(name = "WebClientUnifiedCall")
    private FactoryForWebClientServiceImpl factoryForWebClientServiceImpl;


    private static final String UNIFIED_CALL = "UnifiedCall" ;
    /**
     * 扩展 HttpClientProtocolRouteServiceImpl  consulClient
     * @param component
     * @return
     */
    public FactoryForClientService getStrategy(String component){
        // For component "consul" the lookup key is "consulUnifiedCall".
        FactoryForClientService strategy = strategys.get(component+ UNIFIED_CALL);
        if(strategy == null){
            // An unmatched key falls back to the web-client factory instead of returning null.
            return factoryForWebClientServiceImpl;
        }
        return strategy;
    }

}
