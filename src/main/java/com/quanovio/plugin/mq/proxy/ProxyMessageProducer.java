/*
 * Single-method sender; ProxyProducerFactoryBean supplies it as a lambda over its private send
 * method.
 */
package com.quanovio.plugin.mq.proxy;

/**
 * 消息生产者
 */
public interface ProxyMessageProducer {

    ProxySendResult send(ProxyMessage message);
}
