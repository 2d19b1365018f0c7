/*
 * Builds a Spring AMQP caching connection factory for RabbitMQ from the spring.rabbitmq host,
 * port, username and password properties, using local defaults for any property that is absent.
 */
package com.quanovio.plugin.mq.proxy.support;

import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.core.env.Environment;

/**
 * 按 spring.rabbitmq.* 建 RabbitMQ 连接工厂（连接在首次使用时建立）
 */
public final class ProxyConnectionFactories {

    /**
     * Private constructor, so the class is used only through its static factory method.
     */
    private ProxyConnectionFactories() {
    }

    public static CachingConnectionFactory create(Environment environment) {
        CachingConnectionFactory connectionFactory = new CachingConnectionFactory(
                environment.getProperty("spring.rabbitmq.host", "127.0.0.1"),
                environment.getProperty("spring.rabbitmq.port", Integer.class, 5672));
        connectionFactory.setUsername(environment.getProperty("spring.rabbitmq.username", "guest"));
        connectionFactory.setPassword(environment.getProperty("spring.rabbitmq.password", "guest"));
        return connectionFactory;
    }
}
