/*
 * Consumption outcome a proxy message consumer reports; success is its only value.
 */
package com.quanovio.plugin.mq.proxy.status;

/**
 * 消费结果
 */
public enum ProxyConsumerStatus {
    CONSUME_SUCCESS
}
