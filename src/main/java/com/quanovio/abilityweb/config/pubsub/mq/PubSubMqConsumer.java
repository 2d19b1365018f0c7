/*
 * Receives MQ messages and passes each message's content to the shared PubSubMsgHandler. Any
 * exception raised while handling is logged and swallowed.
 */
package com.quanovio.abilityweb.config.pubsub.mq;

import com.quanovio.abilityweb.config.pubsub.PubSubMsgHandler;
import com.quanovio.plugin.mq.proxy.DefaultProxyMessageConfig;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageConsumer;
import com.quanovio.plugin.mq.proxy.status.ProxyConsumerStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 功能描述 接受admin 更新的消息，web redis本地缓存与数据库数据对齐 ,同步admin变更
 */
public class PubSubMqConsumer extends DefaultProxyMessageConfig implements ProxyMessageConsumer {

    private static final Logger log = LoggerFactory.getLogger(PubSubMqConsumer.class);

    @Autowired
    private PubSubMsgHandler pubSubMsgHandler;

    @Override
    public ProxyConsumerStatus onMessage(ProxyMessage proxyMessage) {
        try {
            pubSubMsgHandler.redisCoreNodeDeal(proxyMessage.getContent());
        } catch (Exception e) {
            // Only the exception message is logged, with no stack trace.
            log.error(e.getMessage());
        }
        // Success is returned even when handling threw, so the MQ side is never told that a
        // message failed.
        return ProxyConsumerStatus.CONSUME_SUCCESS;
    }

}
