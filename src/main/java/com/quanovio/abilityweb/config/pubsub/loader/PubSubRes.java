/*
 * Chooses which publish/subscribe client the application uses, based on the configured sync way.
 * Callers get the Redis client for the value "redis" and the MQ client for anything else.
 */
package com.quanovio.abilityweb.config.pubsub.loader;

import com.quanovio.abilitycommon.config.system.SystemParam;
import com.quanovio.abilityweb.config.pubsub.PubSubClient;
import com.quanovio.abilityweb.config.pubsub.mq.PubSubMqClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class PubSubRes {
    private static final Logger log = LoggerFactory.getLogger(PubSubRes.class);

    @Autowired
    private SystemParam systemParam;

    @Qualifier(value = "pubSubRedisClient")
    @Autowired
    private PubSubClient pubSubRedisClient;

    @Qualifier(value = "pubSubMqClient")
    @Autowired
    private PubSubMqClient pubSubMqClient;

    public PubSubClient getClient() {
        // The match is exact and case-sensitive, so "Redis" selects MQ. A null sync way throws
        // NullPointerException here because equals is called on it.
        if (systemParam.getSyncWay().equals("redis")) {
            return pubSubRedisClient;
        }
        return pubSubMqClient;
    }
}
