/*
 * Publishes a value to the Redis channel that the current master node reads from the web side. The
 * master's record is read from the cache under the configured key, parsed as a JSON string map,
 * and its name field completes the channel name.
 */
package com.quanovio.abilityweb.config.pubsub.redis;

import com.quanovio.abilitycommon.constant.ConstantBaseVersion;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilityweb.config.pubsub.ChannelNaming;
import com.quanovio.abilityweb.config.pubsub.properties.PubSubResProperties;
import com.quanovio.plugin.cache.CacheClient;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PubSubRedisProvider {

    private static final Logger log = LoggerFactory.getLogger(PubSubRedisProvider.class);

    @Autowired
    private CacheClient cacheClient;

    @Autowired
    private PubSubResProperties pubSubResProperties;

    @Value("${atp.channel.value.size:200}")
    private int channelValueSize;

    @Autowired
    private ConstantBaseVersion constantBaseVersion;

    /**
     * 通道、内容
     *
     * @param channel
     * @param value
     */
    public void provideMessage(String channel, String value) {
            // A master entry must exist in the cache: a null here throws on toString before the
            // try block, so that exception reaches the caller.
            Object master = cacheClient.get(constantBaseVersion.getMASTER_NAME());
            Map<String, String> node = GsonUtil.toStringMap(master.toString());
            // Example: web2admin "w2a" and master name "n1" give ChannelNaming.get("w2a_n1"); the
            // channel argument is overwritten.
            channel = ChannelNaming.get(pubSubResProperties.getWeb2admin()+ "_" + node.get("name"));
            try {
                log.info("redis推送通道：{}",channel);
                // Publish failures are logged with the channel and swallowed, so the caller gets
                // no signal.
                cacheClient.publish(channel, value);
            } catch (Exception e) {
               log.error("publish channel error,{} --- {}",channel,e.getMessage());
            }

    }


}
