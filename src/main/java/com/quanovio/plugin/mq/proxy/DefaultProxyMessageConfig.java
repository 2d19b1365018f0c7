package com.quanovio.plugin.mq.proxy;

import lombok.Data;

/**
 * 生产者/消费者配置
 */
@Data
public class DefaultProxyMessageConfig {

    /** 生产者id；消费者id即其队列名 */
    private String id;

    /** 主题（topic 交换机名） */
    private String subject;

    /** 订阅的标签（路由键） */
    private String[] tags;
}
