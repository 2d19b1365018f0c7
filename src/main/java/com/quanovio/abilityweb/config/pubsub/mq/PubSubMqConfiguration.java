/*
 * Wires MQ messaging for this web node once the cluster configuration bean exists. A producer gets
 * an id built from the web-to-admin channel and the cluster name, and it starts and stops with the
 * application context. A consumer subscribes to the admin-to-web topic and filters messages by a
 * tag derived from this node's cluster name. All names are passed through ChannelNaming.get before
 * use.
 */
package com.quanovio.abilityweb.config.pubsub.mq;

import cn.hutool.core.convert.Convert;

import com.quanovio.abilityweb.config.cluster.WebClusterConfig;
import com.quanovio.abilityweb.config.init.InitWebClusterConfig;
import com.quanovio.abilityweb.config.pubsub.ChannelNaming;
import com.quanovio.abilityweb.config.pubsub.properties.PubSubResProperties;
import com.quanovio.plugin.mq.proxy.DefaultProxyMessageConfig;
import com.quanovio.plugin.mq.proxy.impl.ProxyProducerFactoryBean;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

@Configuration
@DependsOn(value = "initWebClusterConfigBean")
public class PubSubMqConfiguration {
    private static final Logger log = LoggerFactory.getLogger(PubSubMqConfiguration.class);

    @Autowired
    private PubSubResProperties pubSubResProperties;
    @Autowired
    private InitWebClusterConfig initWebClusterConfig;
    @Resource
    private WebClusterConfig webClusterConfig;

    @Bean("defaultExteriorProxyMessageConfig")
    public DefaultProxyMessageConfig defaultProxyMessageConfig() {
        // The id is the two ChannelNaming results joined by an underscore; for example, channel
        // "a" and cluster "b" give "a_b".
        DefaultProxyMessageConfig defaultProxyMessageConfig = new DefaultProxyMessageConfig();
        // 生产者id
        defaultProxyMessageConfig.setId(ChannelNaming.get(pubSubResProperties.getWeb2admin()) + "_" + ChannelNaming.get(webClusterConfig.getName()));
        return defaultProxyMessageConfig;
    }

    /**
     * Spring calls startup after creating the producer and shutdown when the context closes.
     */
    @Bean(value = "exteriorProvider", initMethod = "startup", destroyMethod = "shutdown")
    public ProxyProducerFactoryBean exteriorProducerFactoryBean() {
        ProxyProducerFactoryBean proxyProducerFactoryBean = new ProxyProducerFactoryBean();
        // In a @Configuration class this call goes through the Spring proxy, so it returns the
        // same defaultExteriorProxyMessageConfig bean rather than a fresh object.
        proxyProducerFactoryBean.setMessageConfig(defaultProxyMessageConfig());
        return proxyProducerFactoryBean;
    }

    /**
     * @description 该方法为系统内部Java读取外部 MQ 数据消费者，修改时请注意！！！
     */
    @Bean
    @PostConstruct
    public PubSubMqConsumer exteriorMqConsumer() {
        log.info("系统装载MQ数据消费者：PubSubMqConsumer");
        // The consumer is created with new, and its @Autowired handler is filled because the
        // instance is returned as a Spring bean.
        PubSubMqConsumer pubSubMqConsumer = new PubSubMqConsumer();
        //web 作为消费端的唯一标识
        pubSubMqConsumer.setId(ChannelNaming.get(webClusterConfig.getName()));
        //topic 中，订阅消息TAG的匹配表达式
        pubSubMqConsumer.setTags(Convert.toStrArray(ChannelNaming.get(webClusterConfig.getName())));
        //订阅某一topic 的某类消息
        pubSubMqConsumer.setSubject(ChannelNaming.get(pubSubResProperties.getAdmin2web()));
        log.info("MQ 订阅通道：topic={} tags={} id={}",
                pubSubMqConsumer.getSubject(), pubSubMqConsumer.getTags(), pubSubMqConsumer.getId());
        return pubSubMqConsumer;
    }

}
