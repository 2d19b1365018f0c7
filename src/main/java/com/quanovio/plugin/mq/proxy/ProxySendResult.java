/*
 * Outcome of one send: true only when the template send call returned without throwing.
 */
package com.quanovio.plugin.mq.proxy;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 消息发送结果
 */
@Data
@AllArgsConstructor
public class ProxySendResult {

    private boolean success;
}
