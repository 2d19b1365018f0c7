/*
 * Wraps a Jedis pool for string get and set, expiry, conditional set and pub/sub. Each method
 * borrows one connection in try-with-resources, so it goes back to the pool even when Jedis
 * throws; Jedis errors reach the caller unhandled. The pool is built from the host and port
 * properties with default pool settings and is closed when Spring destroys the bean.
 */
package com.quanovio.plugin.cache;

import javax.annotation.PreDestroy;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.params.SetParams;

/**
 * Redis 缓存客户端（Jedis 连接池，连接在首次使用时建立）
 */
@Slf4j
@Component
public class CacheClient {

    private final JedisPool jedisPool;

    public CacheClient(@Value("${spring.redis.host:127.0.0.1}") String host,
                       @Value("${spring.redis.port:6379}") int port) {
        // Only host and port are given, so Jedis defaults apply for timeout, password and
        // database.
        this.jedisPool = new JedisPool(new JedisPoolConfig(), host, port);
        log.info("Redis 缓存客户端：{}:{}", host, port);
    }

    /**
     * 取值，key 不存在时返回 null
     */
    public Object get(String key) {
        // Jedis returns a String here; the Object return type only widens it for callers.
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.get(key);
        }
    }

    public void set(String key, String value) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.set(key, value);
        }
    }

    /**
     * 设值并设置过期时间（秒）
     */
    public void set(String key, String value, int seconds) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.setex(key, (long) seconds, value);
        }
    }

    /**
     * key 不存在时设值并设置过期时间（秒），返回是否设上
     */
    public boolean setIfAbsent(String key, String value, int seconds) {
        try (Jedis jedis = jedisPool.getResource()) {
            // One SET with NX and EX sets the value and expiry atomically; any reply other than
            // OK, e.g. null when the key already exists, gives false.
            return "OK".equals(jedis.set(key, value, SetParams.setParams().nx().ex(seconds)));
        }
    }

    /**
     * 设置过期时间（秒）
     */
    public void expire(String key, int seconds) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.expire(key, (long) seconds);
        }
    }

    public void delete(String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.del(key);
        }
    }

    /**
     * 剩余过期时间（秒）；-1 不过期，-2 key 不存在
     */
    public Long getExpireTimeByKey(String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.ttl(key);
        }
    }

    public void publish(String channel, String message) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.publish(channel, message);
        }
    }

    /**
     * 订阅通道，订阅期间阻塞当前线程，直到 listener 取消订阅或连接断开
     */
    public void subscribe(JedisPubSub listener, String channel) {
        try (Jedis jedis = jedisPool.getResource()) {
            // The connection stays held for the whole subscription and returns to the pool only
            // when subscribe returns.
            jedis.subscribe(listener, channel);
        }
    }

    @PreDestroy
    public void close() {
        jedisPool.close();
    }
}
