/*
 * Spring FactoryBean that exposes a RabbitMQ-backed ProxyMessageProducer through Spring AMQP. The
 * environment and message config are injected first. startup then builds the connection factory,
 * template and admin that send relies on, and shutdown destroys that factory, so startup must come
 * before either. Each send declares the subject's topic exchange once per instance, then publishes
 * the content as text and turns any exception into a false result.
 */
package com.quanovio.plugin.mq.proxy.impl;

import com.quanovio.plugin.mq.proxy.DefaultProxyMessageConfig;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageProducer;
import com.quanovio.plugin.mq.proxy.ProxySendResult;
import com.quanovio.plugin.mq.proxy.support.ProxyConnectionFactories;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * 生产者工厂（RabbitMQ）：subject 为 topic 交换机，tag 为路由键，内容按 UTF-8 文本发送。
 * 连接在首次发送时建立，MQ 不可用时发送失败只记日志并返回失败结果。
 */
@Slf4j
public class ProxyProducerFactoryBean implements FactoryBean<ProxyMessageProducer>, EnvironmentAware {

    private DefaultProxyMessageConfig messageConfig;

    private Environment environment;

    private CachingConnectionFactory connectionFactory;

    private RabbitTemplate rabbitTemplate;

    private RabbitAdmin rabbitAdmin;

    /** 已声明过的交换机 */
    private final Set<String> declaredSubjects = ConcurrentHashMap.newKeySet();

    public void setMessageConfig(DefaultProxyMessageConfig messageConfig) {
        this.messageConfig = messageConfig;
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    /**
     * Must run before the first send: until then rabbitAdmin is null, and send's catch reports the
     * resulting exception as a failed send.
     */
    public void startup() {
        connectionFactory = ProxyConnectionFactories.create(environment);
        rabbitTemplate = new RabbitTemplate(connectionFactory);
        rabbitAdmin = new RabbitAdmin(connectionFactory);
        log.info("MQ 生产者启动：id={} broker={}:{}", messageConfig.getId(), connectionFactory.getHost(), connectionFactory.getPort());
    }

    public void shutdown() {
        connectionFactory.destroy();
        log.info("MQ 生产者关闭：id={}", messageConfig.getId());
    }

    @Override
    public ProxyMessageProducer getObject() {
        // Each call returns a new lambda, but every one delegates to this instance's send and
        // shares its template, admin and set of declared subjects.
        return this::send;
    }

    @Override
    public Class<?> getObjectType() {
        return ProxyMessageProducer.class;
    }

    private ProxySendResult send(ProxyMessage message) {
        try {
            // Check-then-add is not atomic, so two concurrent first sends may both declare the
            // same exchange with identical durable, non-auto-delete settings. The subject is
            // recorded only after declareExchange succeeds, so a declare that failed is tried
            // again on the next send.
            if (!declaredSubjects.contains(message.getSubject())) {
                rabbitAdmin.declareExchange(new TopicExchange(message.getSubject(), true, false));
                declaredSubjects.add(message.getSubject());
            }
            // Marks the body as UTF-8 plain text; for example, content "你好" goes out as six bytes.
            MessageProperties properties = new MessageProperties();
            properties.setContentType(MessageProperties.CONTENT_TYPE_TEXT_PLAIN);
            properties.setContentEncoding(StandardCharsets.UTF_8.name());
            rabbitTemplate.send(message.getSubject(), message.getTag(),
                    new Message(message.getContent().getBytes(StandardCharsets.UTF_8), properties));
            return new ProxySendResult(true);
        } catch (Exception e) {
            log.error("MQ 发送失败：topic={} tag={} {}", message.getSubject(), message.getTag(), e.getMessage());
            return new ProxySendResult(false);
        }
    }
}
