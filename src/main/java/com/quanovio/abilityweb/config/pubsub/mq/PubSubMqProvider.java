/*
 * Sends a string value over the message queue through the "exteriorProvider" producer, addressed
 * by the configured web2admin channel and by the name of the current master node. provideMessage
 * looks up the master node record in the cache and parses it as a JSON string map. It builds a
 * ProxyMessage from the two names mapped by ChannelNaming.get, sends it, and logs its subject, tag
 * and a shortened value. Any failure along the way becomes a ZTBusinessException.
 */
package com.quanovio.abilityweb.config.pubsub.mq;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.constant.ConstantBaseVersion;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilityweb.config.pubsub.ChannelNaming;
import com.quanovio.abilityweb.config.pubsub.properties.PubSubResProperties;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageProducer;

import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PubSubMqProvider {
    private static final Logger log = LoggerFactory.getLogger(PubSubMqProvider.class);

    @Resource(name = "exteriorProvider")
    private ProxyMessageProducer proxyMessageProducer;

    @Resource
    NodeInfoConfig nodeInfo;
    @Autowired
    private PubSubResProperties pubSubResProperties;
    /**
     * Only limits how much of the value is logged, with a default of 200 characters, so a
     * 500-character value logs its first 200 characters.
     */
    @Value("${atp.channel.value.size:200}")
    private int channelValueSize;
    @Autowired
    private CacheClient cacheClient;
    @Autowired
    private ConstantBaseVersion constantBaseVersion;

    public void provideMessage(String channel, String value) {

        try {

            // If the cache has no entry under the master name key, master is null and toString
            // throws, which the catch below turns into a ZTBusinessException.
            Object master = cacheClient.get(constantBaseVersion.getMASTER_NAME());
            Map<String, String> node = GsonUtil.toStringMap(master.toString());
            // 构造消息
            ProxyMessage message = new ProxyMessage(ChannelNaming.get(pubSubResProperties.getWeb2admin()), ChannelNaming.get(node.get("name")), value);
            // 发送消息
            proxyMessageProducer.send(message);
            // The cut point is the smaller of the value length and channelValueSize, so a
            // 150-character value with the default limit of 200 is logged whole.
            log.info("MQ 推送通道：topic={} tag={} value={}",
                    message.getSubject(), message.getTag(),
                    value.substring(0,value.length() > channelValueSize?channelValueSize:value.length()));
        } catch (Exception e) {
            e.printStackTrace();
            // Cache, parse and send errors all end here; only the original message text is carried
            // into the new exception, after the stack trace is printed to standard error.
            throw new ZTBusinessException("exterior send message failed！ " + e.getMessage());
        }
    }

}
