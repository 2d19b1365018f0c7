package com.quanovio.plugin.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.JedisPubSub;

/**
 * 本机 Redis（127.0.0.1:6379）上的发布订阅往返
 */
class CacheClientTest {

    @Test
    void publishReachesBlockingSubscriber() throws Exception {
        CacheClient cacheClient = new CacheClient("127.0.0.1", 6379, "", 0);
        CountDownLatch subscribed = new CountDownLatch(1);
        CountDownLatch received = new CountDownLatch(1);
        AtomicReference<String> message = new AtomicReference<>();
        JedisPubSub listener = new JedisPubSub() {
            @Override
            public void onSubscribe(String channel, int subscribedChannels) {
                subscribed.countDown();
            }

            @Override
            public void onMessage(String channel, String msg) {
                message.set(channel + ":" + msg);
                received.countDown();
            }
        };
        Thread thread = new Thread(() -> cacheClient.subscribe(listener, "h5test_admin2web_node1"));
        thread.start();
        assertTrue(subscribed.await(5, TimeUnit.SECONDS));

        cacheClient.publish("h5test_admin2web_node1", "{\"a\":1}");

        assertTrue(received.await(5, TimeUnit.SECONDS));
        assertEquals("h5test_admin2web_node1:{\"a\":1}", message.get());
        listener.unsubscribe();
        thread.join(5000);
        cacheClient.close();
    }
}
