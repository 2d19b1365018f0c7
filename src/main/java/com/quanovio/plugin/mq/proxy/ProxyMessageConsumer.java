/*
 * Callback for one received message; ProxyConsumerRegistrar casts each implementation to
 * DefaultProxyMessageConfig and ignores the status it returns.
 */
package com.quanovio.plugin.mq.proxy;

import com.quanovio.plugin.mq.proxy.status.ProxyConsumerStatus;

/**
 * 消息消费者；实现类同时继承 DefaultProxyMessageConfig，给出 id（队列）、subject（主题）、tags（标签）
 */
public interface ProxyMessageConsumer {

    ProxyConsumerStatus onMessage(ProxyMessage proxyMessage);
}
