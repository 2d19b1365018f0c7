/*
 * Runs the Redis Lua script injected as redisRateScript against keys built by RedisRateLimiterKey
 * for one ability and one consuming app, and returns the script's Long result as an Integer code.
 * The three ability limits and the three subscription limits are sent as string arguments,
 * followed by an expiry in seconds from getExpireTime. If execution fails, the result collapses to
 * -1 rather than the error reaching the caller.
 */
package com.quanovio.abilityweb.service.limit.global;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.model.bo.AppBO;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.ReactiveRedisTemplate;
import org.springframework.data.redis.core.script.RedisScript;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component
public class RedisRateLimiter {

    private static final Logger log = LogManager.getLogger(RedisRateLimiter.class);

    @Resource
    private ReactiveRedisTemplate<String,String> reactiveRedisTemplate;

    @Resource
    @Qualifier("redisRateScript")
    private RedisScript<Long> redisRateScript;

    public Mono<Integer> isAllowed(NodeInfoConfig nodeInfoConfig, EsbAbility esbAbility, AppBO appBO, final double abilityCapacity, final double abilityDailyCapacity,
                                   final double abilityRate, final double subscribeCapacity, final double subscribeDailyCapacity, final double subscribeRate) {

        // With no app given, -1 is passed as the app id when the keys are built.
        Long appId = -1L;
        if (appBO != null) {
            appId = appBO.getAppId();
        }

        List<String> keys = RedisRateLimiterKey.getKeys(nodeInfoConfig, esbAbility.getAbilityId(), appId);
        // The arguments to the LUA script; the last one is the seconds left until the end of today.
        List<String> scriptArgs = Arrays.asList(
                abilityCapacity + "",
                abilityDailyCapacity + "",
                abilityRate + "",
                subscribeCapacity + "",
                subscribeDailyCapacity + "",
                subscribeRate + "", String.valueOf(getExpireTime()));
         // single() signals an error if the script emits no value, and that error goes through
         // onErrorResume like any Redis or script failure. On success the Long code is narrowed to
         // int.
         return this.reactiveRedisTemplate.execute(this.redisRateScript, keys, scriptArgs).single().flatMap(code->Mono.just(code.intValue()))
                 .onErrorResume(t -> {  //做了简单的熔断
                     log.error("系统异常",t);
                    // -1 is the failure code. JudgeRateLimiterServiceImpl turns it into an
                    // error-determining exception instead of letting the request pass.
                    return Mono.just(-1);

                });

    }

    /**
     * Seconds from now until 23:59:59.999 today, in the JVM default time zone. For example, at
     * 23:00:00.000 the difference is 3,599,999 ms, which integer division truncates to 3599.
     */
    private static Long getExpireTime(){
        Calendar todayEnd = Calendar.getInstance();
        todayEnd.set(Calendar.HOUR_OF_DAY, 23);
        todayEnd.set(Calendar.MINUTE, 59);
        todayEnd.set(Calendar.SECOND, 59);
        todayEnd.set(Calendar.MILLISECOND, 999);

        return (todayEnd.getTimeInMillis() - System.currentTimeMillis()) / 1000;
    }

}
