/*
 * Mutable message value with an all-args constructor; the consumer side fills subject from the
 * received exchange and tag from the routing key.
 */
package com.quanovio.plugin.mq.proxy;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 代理消息：subject 为主题，tag 为消息标签，content 为消息内容
 */
@Data
@AllArgsConstructor
public class ProxyMessage {

    private String subject;

    private String tag;

    private String content;
}
