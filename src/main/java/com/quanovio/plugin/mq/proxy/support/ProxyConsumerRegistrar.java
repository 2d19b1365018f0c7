package com.quanovio.plugin.mq.proxy.support;

import com.quanovio.plugin.mq.proxy.DefaultProxyMessageConfig;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageConsumer;
import com.quanovio.plugin.mq.proxy.status.ProxyConsumerStatus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Declarable;
import org.springframework.amqp.core.Declarables;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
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
 * 队列名 = 消费者 id（持久），绑定到 topic 交换机 subject，绑定键 = 各 tag（空或 * 为 #）。
 * 交换机、队列、绑定在监听容器启动（及断线重连）时声明，MQ 不可用时容器自行重试，不影响应用启动。
 */
@Slf4j
public class ProxyConsumerRegistrar implements SmartLifecycle, ApplicationContextAware, EnvironmentAware {

    private ApplicationContext applicationContext;

    private Environment environment;

    private final List<SimpleMessageListenerContainer> containers = new ArrayList<>();

    /** 仅存放待声明的交换机、队列、绑定，供 RabbitAdmin 声明 */
    private GenericApplicationContext declarations;

    private CachingConnectionFactory ownConnectionFactory;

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
        Map<String, ProxyMessageConsumer> consumers = applicationContext.getBeansOfType(ProxyMessageConsumer.class);
        if (!consumers.isEmpty()) {
            ConnectionFactory connectionFactory = applicationContext.getBeanProvider(ConnectionFactory.class).getIfAvailable();
            if (connectionFactory == null) {
                ownConnectionFactory = ProxyConnectionFactories.create(environment);
                connectionFactory = ownConnectionFactory;
            }
            declarations = new GenericApplicationContext();
            List<SimpleMessageListenerContainer> created = new ArrayList<>();
            for (Map.Entry<String, ProxyMessageConsumer> entry : consumers.entrySet()) {
                if (!(entry.getValue() instanceof DefaultProxyMessageConfig)) {
                    log.warn("MQ 消费者 {} 未继承 DefaultProxyMessageConfig，无法订阅", entry.getKey());
                    continue;
                }
                DefaultProxyMessageConfig config = (DefaultProxyMessageConfig) entry.getValue();
                Declarables declarables = declarables(config);
                declarations.registerBean(entry.getKey() + ".declarables", Declarables.class, () -> declarables);
                created.add(container(connectionFactory, config, entry.getValue()));
                log.info("MQ 订阅：topic={} tags={} id={}", config.getSubject(), bindingKeys(config.getTags()), config.getId());
            }
            declarations.refresh();
            RabbitAdmin rabbitAdmin = new RabbitAdmin(connectionFactory);
            rabbitAdmin.setApplicationContext(declarations);
            for (SimpleMessageListenerContainer container : created) {
                container.setApplicationContext(declarations);
                container.setAmqpAdmin(rabbitAdmin);
                container.afterPropertiesSet();
                container.start();
                containers.add(container);
            }
        }
        running = true;
    }

    @Override
    public void stop() {
        for (SimpleMessageListenerContainer container : containers) {
            container.stop();
            container.destroy();
        }
        containers.clear();
        if (declarations != null) {
            declarations.close();
        }
        if (ownConnectionFactory != null) {
            ownConnectionFactory.destroy();
        }
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    private SimpleMessageListenerContainer container(ConnectionFactory connectionFactory, DefaultProxyMessageConfig config,
                                                     ProxyMessageConsumer consumer) {
        SimpleMessageListenerContainer container = new SimpleMessageListenerContainer(connectionFactory);
        container.setQueueNames(config.getId());
        container.setMissingQueuesFatal(false);
        // 消费异常时丢弃消息（记日志），不重新入队
        container.setDefaultRequeueRejected(false);
        container.setMessageListener(message -> {
            ProxyMessage proxyMessage = new ProxyMessage(message.getMessageProperties().getReceivedExchange(),
                    message.getMessageProperties().getReceivedRoutingKey(),
                    new String(message.getBody(), StandardCharsets.UTF_8));
            ProxyConsumerStatus status = consumer.onMessage(proxyMessage);
            log.debug("MQ 消费：topic={} tag={} id={} status={}", proxyMessage.getSubject(), proxyMessage.getTag(), config.getId(), status);
        });
        return container;
    }

    private static Declarables declarables(DefaultProxyMessageConfig config) {
        TopicExchange exchange = new TopicExchange(config.getSubject(), true, false);
        // 节点名每次启动都不同：队列随最后一个消费者断开而删除，不在 broker 中堆积
        Queue queue = new Queue(config.getId(), true, false, true);
        List<Declarable> list = new ArrayList<>();
        list.add(exchange);
        list.add(queue);
        for (String bindingKey : bindingKeys(config.getTags())) {
            Binding binding = BindingBuilder.bind(queue).to(exchange).with(bindingKey);
            list.add(binding);
        }
        return new Declarables(list);
    }

    /**
     * tag 即绑定键；未给 tag 或 tag 为 * 时订阅全部（#）
     */
    private static Set<String> bindingKeys(String[] tags) {
        Set<String> keys = new LinkedHashSet<>();
        if (tags != null) {
            for (String tag : tags) {
                String key = tag == null ? "" : tag.trim();
                keys.add(key.isEmpty() || "*".equals(key) ? "#" : key);
            }
        }
        if (keys.isEmpty()) {
            keys.add("#");
        }
        return keys;
    }
}
