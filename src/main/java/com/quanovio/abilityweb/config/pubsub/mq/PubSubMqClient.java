/*
 * Publishes each message by handing the channel and text to the MQ provider. Subscribing does
 * nothing for this transport.
 */
package com.quanovio.abilityweb.config.pubsub.mq;

import com.quanovio.abilityweb.config.pubsub.PubSubClient;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service(value = "pubSubMqClient")
@Primary
public class PubSubMqClient implements PubSubClient {


    @Autowired
    PubSubMqProvider pubSubMqProvider;

    @Override
    public void publish(String channel, String message) {
        pubSubMqProvider.provideMessage(channel, message);
    }

    /**
     * MQ 方式，暂时还不支持web 订阅
     */
    @Override
    public void subscribe(String channel) {
    }

}
