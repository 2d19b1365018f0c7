/*
 * Receives messages from the subscribed Redis channel and hands each message body to the shared
 * message handler. Before each message it copies this bean's mappers, services and configuration
 * into the handler through setters. Subscribe and unsubscribe events are only printed to standard
 * output.
 */
package com.quanovio.abilityweb.config.pubsub.redis;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.config.system.SystemParam;
import com.quanovio.abilityweb.component.deploy.SvcDeployHelp;
import com.quanovio.abilityweb.config.pubsub.PubSubMsgHandler;
import com.quanovio.abilityweb.config.pubsub.loader.PubSubRes;
import com.quanovio.abilityweb.mapper.AbilityMapper;
import com.quanovio.abilityweb.mapper.SystemCodeTypeMapper;
import com.quanovio.abilityweb.mapper.SystemExtColumnMapper;
import com.quanovio.abilityweb.service.sync.PluginSyncDataService;
import com.quanovio.abilityweb.service.sync.SyncDataService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisPubSub;

@Service
public class PubSubRedisConsumer extends JedisPubSub {
    private static final Logger log = LoggerFactory.getLogger(PubSubRedisConsumer.class);

    @Autowired
    private PubSubMsgHandler pubSubMsgHandler;

    @Resource
    private SystemCodeTypeMapper systemCodeTypeMapper;

    @Resource
    private SystemExtColumnMapper systemExtColumnMapper;
    @Resource
    private AbilityMapper abilityMapper;
    @Resource
    private PluginSyncDataService pluginSyncDataService;

    @Resource
    NodeInfoConfig nodeInfo;

    @Resource
    SvcDeployHelp svcDeployHelp;

    @Resource SyncDataService syncDataService;
    @Resource SystemParam systemParam;

    @Resource
    PubSubRes pubSubRes;

    /**
     * Copies nine collaborators into the handler; because onMessage calls this on each message,
     * the handler's fields are set again every time.
     */
    public void init() {
        pubSubMsgHandler.setSystemCodeTypeMapper(systemCodeTypeMapper);
        pubSubMsgHandler.setSystemExtColumnMapper(systemExtColumnMapper);
        pubSubMsgHandler.setAbilityMapper(abilityMapper);
        pubSubMsgHandler.setSystemParam(systemParam);
        pubSubMsgHandler.setPluginSyncDataService(pluginSyncDataService);
        pubSubMsgHandler.setSyncDataService(syncDataService);
        pubSubMsgHandler.setNodeInfo(nodeInfo);
        pubSubMsgHandler.setSvcDeployHelp(svcDeployHelp);
        pubSubMsgHandler.setPubSubRes(pubSubRes);
    }

    @Override
    public void onMessage(String channel, String message) {
        // init runs first so the handler has its collaborators before it processes; only the
        // message text is passed on, not the channel.
        init();
        pubSubMsgHandler.redisCoreNodeDeal(message);
    }

    @Override
    public void onSubscribe(String channel, int subscribedChannels) {
        // subscribedChannels is the number of channels this subscriber holds after the event, as
        // reported by Redis.
        System.out.printf("subscribe redis channel success, channel %s, subscribedChannels %d%n",
                channel, subscribedChannels);
    }

    @Override
    public void onUnsubscribe(String channel, int subscribedChannels) {
        System.out.printf("unsubscribe redis channel, channel %s, subscribedChannels %d%n",
                channel, subscribedChannels);
    }

}
