package com.quanovio.abilitycommon.config.redis;

/**
 * Redis 发布订阅客户端的基类（本身不是 Bean，由子类注册）
 */
public abstract class PubSubRedisBaseClient {
}
