package com.quanovio.abilityweb.service.limit.global;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.model.bo.AppBO;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilityweb.config.pubsub.RedisConfiguration;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.ReactiveRedisTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * rate_limiter.lua 经 RedisRateLimiter 在本机 Redis（127.0.0.1:6379）上执行
 */
class RedisRateLimiterTest {

    /**
     * A limit of -1 is not checked. After three calls under a limit of 3, a fourth call with every
     * limit at NO still returns 0.
     */
    private static final double NO = -1;

    private static LettuceConnectionFactory connectionFactory;
    private static ReactiveRedisTemplate<String, String> template;
    private static RedisRateLimiter limiter;

    private final NodeInfoConfig node = new NodeInfoConfig();
    private final EsbAbility ability = new EsbAbility();
    private final AppBO app = new AppBO();

    @BeforeAll
    static void setUpRedis() {
        connectionFactory = new LettuceConnectionFactory("127.0.0.1", 6379);
        // The factory has to be initialized by hand here, since no container calls
        // afterPropertiesSet.
        connectionFactory.afterPropertiesSet();
        RedisConfiguration configuration = new RedisConfiguration();
        template = configuration.reactiveRedisTemplate(connectionFactory);
        limiter = new RedisRateLimiter();
        ReflectionTestUtils.setField(limiter, "reactiveRedisTemplate", template);
        ReflectionTestUtils.setField(limiter, "redisRateScript", configuration.redisRateScript());
    }

    @AfterAll
    static void closeRedis() {
        connectionFactory.destroy();
    }

    @BeforeEach
    void newIds() {
        node.setClusterId(1L);
        node.setClusterEname("h5test");
        // The random id starts at 1,000,000, so this test's keys are unlikely to meet keys left by
        // other runs or data.
        ability.setAbilityId(ThreadLocalRandom.current().nextLong(1_000_000, Long.MAX_VALUE));
        app.setAppId(7L);
    }

    @AfterEach
    void deleteKeys() {
        // Blocks on each delete so the keys are gone before the next test or loop pass starts.
        for (String key : keys()) {
            template.delete(key).block();
        }
    }

    private List<String> keys() {
        // Tests index into this list: entry 0 is the ability's running total, entry 4 the daily
        // total and entry 5 the rate key.
        return RedisRateLimiterKey.getKeys(node, ability.getAbilityId(), app.getAppId());
    }

    private int call(double... limits) {
        // The six limits go through in order, and the call blocks for the result code.
        return limiter.isAllowed(node, ability, app, limits[0], limits[1], limits[2], limits[3], limits[4], limits[5]).block();
    }

    @Test
    void allowsWithinLimitsAndSetsExpiry() {
        for (int i = 0; i < 3; i++) {
            assertEquals(0, call(3, 3, 3, 3, 3, 3));
        }
        assertEquals(0, call(NO, NO, NO, NO, NO, NO));
        List<String> keys = keys();
        // 累计值不过期，日累计值到当天结束过期，速率 1 秒过期
        assertEquals(Duration.ZERO, template.getExpire(keys.get(0)).block());
        long daily = template.getExpire(keys.get(4)).block().getSeconds();
        // The daily key must expire within one day (86400 s).
        assertTrue(daily > 0 && daily <= 86400, "daily ttl " + daily);
        long rate = template.getExpire(keys.get(5)).block().toMillis();
        assertTrue(rate > 0 && rate <= 1000, "rate ttl " + rate);
    }

    @Test
    void answersTheCodeOfEachLimitPassed() {
        for (int i = 0; i < 6; i++) {
            double[] limits = {NO, NO, NO, NO, NO, NO};
            // Only limit i is set to 1. The second call must be rejected with that limit's own
            // code, e.g. i = 2 gives 10003.
            limits[i] = 1;
            assertEquals(0, call(limits), "first call, limit " + i);
            assertEquals(10001 + i, call(limits), "second call, limit " + i);
            // Clears the counts so the next limit starts from zero.
            deleteKeys();
        }
    }

    @Test
    void answersTheFirstLimitInOrderAndDoesNotCountRejectedCalls() {
        assertEquals(0, call(1, 1, 1, 1, 1, 1));
        // All six limits are at 1 here, yet the first one, 10001, is the one reported.
        assertEquals(10001, call(1, 1, 1, 1, 1, 1));
        // 被拒绝的调用不计数：能力累计值仍为 1
        assertEquals("1", template.opsForValue().get(keys().get(0)).block());
        // The counts are still 1, so limits of 5 pass and the fourth limit, at 1, rejects with
        // 10004.
        assertEquals(10004, call(5, 5, 5, 1, 1, 1));
    }

    @Test
    void rateWindowResetsAfterOneSecond() throws InterruptedException {
        assertEquals(0, call(NO, NO, 1, NO, NO, NO));
        // The third limit is the per-second rate. A second call within the same second is rejected
        // with 10003.
        assertEquals(10003, call(NO, NO, 1, NO, NO, NO));
        // 1100 ms outlasts the one-second window, so the next call starts a new count.
        Thread.sleep(1100);
        assertEquals(0, call(NO, NO, 1, NO, NO, NO));
    }
}
