/*
 * Lifecycle bean that, when started, finds every ProxyMessageConsumer bean and gives each its own
 * listener container on one shared connection factory. Each consumer's exchange, queue and
 * bindings are registered as a single Declarables bean in a private context, and the containers
 * declare them through a RabbitAdmin that reads that context. Received messages are rebuilt as
 * ProxyMessage objects and passed to the consumer. stop stops and destroys the containers, then
 * closes the context and the connection factory.
 */
package com.quanovio.plugin.mq.proxy.support;

import com.quanovio.plugin.mq.proxy.DefaultProxyMessageConfig;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageConsumer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Declarable;
import org.springframework.amqp.core.Declarables;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.SmartLifecycle;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.Environment;

/**
 * 为每个 ProxyMessageConsumer 启动 RabbitMQ 监听：
 * 队列名 = 消费者 id，绑定到 topic 交换机 subject，绑定键 = 各 tag。
 * 交换机、队列、绑定在监听容器启动（及断线重连）时声明，MQ 不可用时容器自行重试，不影响应用启动。
 */
@Slf4j
public class ProxyConsumerRegistrar implements SmartLifecycle, ApplicationContextAware, EnvironmentAware {

    private ApplicationContext applicationContext;

    private Environment environment;

    private final List<SimpleMessageListenerContainer> containers = new ArrayList<>();

    /** 仅存放待声明的交换机、队列、绑定，供 RabbitAdmin 声明 */
    private GenericApplicationContext declarations;

    private CachingConnectionFactory connectionFactory;

    /**
     * Volatile so that isRunning sees the value written by start or stop on another thread.
     */
    private volatile boolean running;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    @Override
    public void start() {
        connectionFactory = ProxyConnectionFactories.create(environment);
        declarations = new GenericApplicationContext();
        for (Map.Entry<String, ProxyMessageConsumer> entry : applicationContext.getBeansOfType(ProxyMessageConsumer.class).entrySet()) {
            // Every consumer bean must also extend DefaultProxyMessageConfig; otherwise this cast
            // throws ClassCastException and start fails.
            DefaultProxyMessageConfig config = (DefaultProxyMessageConfig) entry.getValue();
            Declarables declarables = declarables(config);
            // The bean name is the consumer's bean name plus ".declarables", which keeps the names
            // unique; the supplier returns the object already built.
            declarations.registerBean(entry.getKey() + ".declarables", Declarables.class, () -> declarables);
            containers.add(container(config, entry.getValue()));
            log.info("MQ 订阅：topic={} tags={} id={}", config.getSubject(), Arrays.toString(config.getTags()), config.getId());
        }
        // Refreshed only once, after all beans are registered, so the admin can find every
        // Declarables bean.
        declarations.refresh();
        RabbitAdmin rabbitAdmin = new RabbitAdmin(connectionFactory);
        rabbitAdmin.setApplicationContext(declarations);
        for (SimpleMessageListenerContainer container : containers) {
            // Each container gets the same declarations context and admin, and afterPropertiesSet
            // must run before start so the container is initialized.
            container.setApplicationContext(declarations);
            container.setAmqpAdmin(rabbitAdmin);
            container.afterPropertiesSet();
            container.start();
        }
        running = true;
    }

    @Override
    public void stop() {
        for (SimpleMessageListenerContainer container : containers) {
            // Containers stop first so their consumers are gone before the shared connection
            // factory is destroyed.
            container.stop();
            container.destroy();
        }
        // Clearing the list lets a later start build fresh containers instead of restarting
        // destroyed ones.
        containers.clear();
        declarations.close();
        connectionFactory.destroy();
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    private SimpleMessageListenerContainer container(DefaultProxyMessageConfig config, ProxyMessageConsumer consumer) {
        SimpleMessageListenerContainer container = new SimpleMessageListenerContainer(connectionFactory);
        container.setQueueNames(config.getId());
        container.setMissingQueuesFatal(false);
        // The tag passed on is the message's actual routing key, not the binding pattern: with
        // binding key order.* a message sent as order.paid arrives with tag order.paid.
        container.setMessageListener(message -> consumer.onMessage(new ProxyMessage(
                message.getMessageProperties().getReceivedExchange(),
                message.getMessageProperties().getReceivedRoutingKey(),
                new String(message.getBody(), StandardCharsets.UTF_8))));
        return container;
    }

    private static Declarables declarables(DefaultProxyMessageConfig config) {
        TopicExchange exchange = new TopicExchange(config.getSubject(), true, false);
        // 节点名每次启动都不同：队列随最后一个消费者断开而删除，不在 broker 中堆积
        Queue queue = new Queue(config.getId(), true, false, true);
        List<Declarable> list = new ArrayList<>();
        list.add(exchange);
        list.add(queue);
        // One binding per tag; an empty tags array declares the queue with no bindings, so it
        // receives nothing from the exchange.
        for (String tag : config.getTags()) {
            list.add(BindingBuilder.bind(queue).to(exchange).with(tag));
        }
        return new Declarables(list);
    }
}
