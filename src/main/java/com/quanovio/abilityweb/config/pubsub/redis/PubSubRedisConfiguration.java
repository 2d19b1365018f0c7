/*
 * At startup, subscribes the Redis consumer to the channel on which the admin side sends to this
 * web cluster, running the subscription on a thread from the process pool. The channel joins the
 * admin-to-web prefix and the cluster name, each passed through ChannelNaming, with an underscore
 * between them.
 */
package com.quanovio.abilityweb.config.pubsub.redis;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.util.ExecutorProcessPool;
import com.quanovio.abilityweb.config.cluster.WebClusterConfig;
import com.quanovio.abilityweb.config.pubsub.ChannelNaming;
import com.quanovio.abilityweb.config.pubsub.properties.PubSubResProperties;
import com.quanovio.plugin.cache.CacheClient;

import javax.annotation.PostConstruct;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PubSubRedisConfiguration {

    private static final Logger log = LoggerFactory.getLogger(PubSubRedisConfiguration.class);

    @Autowired
    private NodeInfoConfig nodeInfo;

    @Autowired
    private WebClusterConfig webClusterConfig;

    @Autowired
    private CacheClient cacheClient;

    @Autowired
    private PubSubRedisConsumer pubSubRedisConsumer;
    @Autowired
    private PubSubResProperties pubSubResProperties;

    /**
     * Runs once after injection and only queues the subscription work on the pool's custom thread,
     * rather than subscribing inline.
     */
    @Bean
    @PostConstruct
    public void exteriorRedisConsumer() {
        log.info("系统装载Redis数据消费者：PubSubRedisConsumer");
        Runnable run = new Runnable() {
            @SneakyThrows
            @Override
            public void run() {
                try {
                    String pushChannel;
                    // Example: admin2web "a2w" and cluster name "web1" give
                    // ChannelNaming.get("a2w") + "_" + ChannelNaming.get("web1"), with each part
                    // named separately.
                    pushChannel = ChannelNaming.get(pubSubResProperties.getAdmin2web())+"_"+ChannelNaming.get(webClusterConfig.getName());
                    try {
                        cacheClient.subscribe(pubSubRedisConsumer,pushChannel);
                    } catch (Exception e) {
                        // The failure is rethrown with the channel and cause message in its text,
                        // the outer catch passes it on, and SneakyThrows lets this checked
                        // exception leave run().
                        throw new Exception("异常执行Redis订阅错误" + pushChannel + e.getMessage());
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
        };
        ExecutorProcessPool.getInstance().executeByCustomThread(run);
    }




}
