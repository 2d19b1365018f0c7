/*
 * Picks a push sender by component name. Spring injects every PushClientProtocolRouteService bean
 * into the map, keyed by bean name, and getStrategy looks up the component name followed by the
 * PushClient suffix.
 */
package com.quanovio.abilityweb.service.client.push;

import com.quanovio.abilityweb.service.client.ClientRouteService;
import com.quanovio.abilityweb.service.client.FactoryForClientService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 描述：PushClient 策略选择类
 *
 */
@Service("PushClientUnifiedCall")
public class FactoryForPushClientServiceImpl implements FactoryForClientService {

    //所有实现类的策略集合
    @Resource
    Map<String, PushClientProtocolRouteService> strategys = new ConcurrentHashMap<>(2);

    /**
     * Fallback returned when no bean matches the derived key, so getStrategy never returns null
     * while this bean is injected.
     */
    @Resource(name = "RocketMqPushClient")
    private PushClientProtocolRouteService pushClientProtocolRouteService;

    private static final String PUSH_CLIENT = "PushClient";

    @Override
    public ClientRouteService getStrategy(String component) {
        // Example: component "Kafka" gives key "KafkaPushClient", which is the Kafka sender's bean
        // name; "Foo" gives "FooPushClient", finds nothing and falls back to RocketMqPushClient.
        PushClientProtocolRouteService strategy = strategys.get(component + PUSH_CLIENT);
        if (strategy == null) {
            return pushClientProtocolRouteService;
        }
        return strategy;
    }
}
