package com.quanovio.plugin.mq.proxy.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanovio.plugin.mq.proxy.DefaultProxyMessageConfig;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageConsumer;
import com.quanovio.plugin.mq.proxy.ProxyMessageProducer;
import com.quanovio.plugin.mq.proxy.impl.ProxyProducerFactoryBean;
import com.quanovio.plugin.mq.proxy.status.ProxyConsumerStatus;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.MapPropertySource;

/**
 * 生产者发送的消息经 @EnablePluginMqProxy 注册的监听到达消费者（本机 RabbitMQ 127.0.0.1:5672）
 */
class EnablePluginMqProxyTest {

    /**
     * Serves as the consumer's subject and is the exchange name deleted in cleanup.
     */
    private static final String SUBJECT = "h5test_admin2web";
    /**
     * Serves as the consumer id and is the queue name deleted in cleanup.
     */
    private static final String QUEUE = "h5test_node_a";

    static class TestConsumer extends DefaultProxyMessageConfig implements ProxyMessageConsumer {
        /**
         * A thread-safe queue, because messages arrive on a listener thread while the test thread
         * waits in poll.
         */
        final BlockingQueue<ProxyMessage> received = new LinkedBlockingQueue<>();

        @Override
        public ProxyConsumerStatus onMessage(ProxyMessage proxyMessage) {
            received.add(proxyMessage);
            return ProxyConsumerStatus.CONSUME_SUCCESS;
        }
    }

    @EnablePluginMqProxy
    static class MqConfig {

        @Bean
        TestConsumer testConsumer() {
            TestConsumer consumer = new TestConsumer();
            // Only messages tagged node_a are meant for this consumer; the test also sends one
            // tagged node_b to check that.
            consumer.setId(QUEUE);
            consumer.setSubject(SUBJECT);
            consumer.setTags(new String[]{"node_a"});
            return consumer;
        }

        /**
         * startup runs when the bean is created and shutdown when the context closes. The test
         * fetches this bean by name as a ProxyMessageProducer.
         */
        @Bean(value = "exteriorProvider", initMethod = "startup", destroyMethod = "shutdown")
        ProxyProducerFactoryBean exteriorProvider() {
            DefaultProxyMessageConfig config = new DefaultProxyMessageConfig();
            config.setId("h5test_web2admin_node_a");
            ProxyProducerFactoryBean factoryBean = new ProxyProducerFactoryBean();
            factoryBean.setMessageConfig(config);
            return factoryBean;
        }
    }

    @Test
    void sentMessageReachesConsumerOnItsTag() throws InterruptedException {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(MqConfig.class)) {
            ProxyMessageProducer producer = context.getBean("exteriorProvider", ProxyMessageProducer.class);
            TestConsumer consumer = context.getBean(TestConsumer.class);

            // Both sends must report success. The node_b message goes first, so if it were
            // delivered it would be the first one polled, and the tag check below would fail.
            assertTrue(producer.send(new ProxyMessage(SUBJECT, "node_b", "not for me")).isSuccess());
            assertTrue(producer.send(new ProxyMessage(SUBJECT, "node_a", "{\"同步\":1}")).isSuccess());

            // Waits up to 10 seconds for a delivery; a null after that fails assertNotNull.
            ProxyMessage message = consumer.received.poll(10, TimeUnit.SECONDS);
            assertNotNull(message);
            assertEquals(SUBJECT, message.getSubject());
            assertEquals("node_a", message.getTag());
            assertEquals("{\"同步\":1}", message.getContent());
        } finally {
            // Runs even when an assertion fails, connecting straight to the broker so that the
            // next run starts without this queue or exchange.
            CachingConnectionFactory connectionFactory = new CachingConnectionFactory("127.0.0.1", 5672);
            RabbitAdmin admin = new RabbitAdmin(connectionFactory);
            admin.deleteQueue(QUEUE);
            admin.deleteExchange(SUBJECT);
            connectionFactory.destroy();
        }
    }

    @Test
    void startsWhenBrokerIsDownAndSendFails() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // addFirst gives this property the highest precedence, so spring.rabbitmq.port 1
            // overrides any other source. Refresh must still complete with no reachable broker.
            context.getEnvironment().getPropertySources().addFirst(
                    new MapPropertySource("test", Collections.singletonMap("spring.rabbitmq.port", "1")));
            context.register(MqConfig.class);
            context.refresh();
            ProxyMessageProducer producer = context.getBean("exteriorProvider", ProxyMessageProducer.class);
            // The failure shows up as isSuccess returning false, not as an exception.
            assertFalse(producer.send(new ProxyMessage(SUBJECT, "node_a", "x")).isSuccess());
        }
    }
}
