/*
 * Registers Redis beans when the Redis template class is on the classpath. One bean is a Lua
 * rate-limiting script whose reply is read as a Long. The other is a reactive template that reads
 * and writes keys, values, hash keys and hash values as plain strings.
 */
package com.quanovio.abilityweb.config.pubsub;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.redis.connection.ReactiveRedisConnectionFactory;
import org.springframework.data.redis.core.ReactiveRedisTemplate;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.core.script.RedisScript;
import org.springframework.data.redis.serializer.RedisSerializationContext;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.scripting.support.ResourceScriptSource;

@Configuration
@ConfigurationProperties(prefix = "redis")
@ConditionalOnClass(RedisTemplate.class)
public class RedisConfiguration {

    @Bean
    @Qualifier(value = "RedisScript")
    public RedisScript<Long> redisRateScript() {
        DefaultRedisScript<Long> redisScript = new DefaultRedisScript<>();
        // The script text comes from the classpath, so rate_limiter.lua must be packaged under
        // META-INF/scripts or reading the script fails.
        redisScript.setScriptSource(new ResourceScriptSource(new ClassPathResource("/META-INF/scripts/rate_limiter.lua")));
        // Callers executing the script receive its integer reply as a Long.
        redisScript.setResultType(Long.class);
        return redisScript;
    }

    @Bean
    public ReactiveRedisTemplate<String, String> reactiveRedisTemplate(ReactiveRedisConnectionFactory reactiveRedisConnectionFactory) {
        RedisSerializer<String> redisSerializer = new StringRedisSerializer();
        RedisSerializationContext.RedisSerializationContextBuilder<String, String> builder = RedisSerializationContext.newSerializationContext();
        // One StringRedisSerializer serves all four slots, so every key, value and hash field is
        // stored as UTF-8 text with no type information.
        RedisSerializationContext<String, String> serializationContext = builder.key(redisSerializer).value(redisSerializer).hashKey(redisSerializer).hashValue(redisSerializer).build();
        return new ReactiveRedisTemplate<>(reactiveRedisConnectionFactory, serializationContext);
    }
}
