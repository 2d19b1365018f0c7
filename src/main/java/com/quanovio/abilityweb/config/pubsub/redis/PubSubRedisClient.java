/*
 * Publishes through the Redis provider and is the primary pub/sub client bean, so injections of
 * the client interface resolve here; subscribing does nothing.
 */
package com.quanovio.abilityweb.config.pubsub.redis;

import com.quanovio.abilitycommon.config.redis.PubSubRedisBaseClient;
import com.quanovio.abilityweb.config.pubsub.PubSubClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service(value = "pubSubRedisClient")
@Primary
public class PubSubRedisClient extends PubSubRedisBaseClient implements PubSubClient {

    private static final Logger log = LoggerFactory.getLogger(PubSubRedisClient.class);

    @Autowired
    PubSubRedisProvider pubSubRedisProvider;

    @Override
    public void publish(String channel, String value) {
        // The provider builds its own channel name from the cached master node, so the channel
        // given here is not the one published to.
        pubSubRedisProvider.provideMessage(channel, value);
    }

    @Override
    public void subscribe(String channel) {
    }


}
