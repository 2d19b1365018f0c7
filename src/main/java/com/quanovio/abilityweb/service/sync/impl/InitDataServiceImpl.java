/*
 * Loads this node's initial data at startup, choosing how by the configured sync way. initData
 * sends an empty or unrecognised setting to initDataApi and "redis" or "mq" to initDataPubSub. The
 * API path builds one SyncDataBO per second-level entry, stamped with this node's cluster and
 * hirer ids. It passes these to syncDataService.syncAll, then passes the plugin entries to
 * pluginSyncDataService.syncAll. The pub/sub path publishes a push request and polls the static
 * first-finished flag on PubSubMsgHandler, which it resets first, for up to the configured number
 * of rounds.
 */
package com.quanovio.abilityweb.service.sync.impl;

import com.google.common.collect.Lists;
import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.config.system.SystemParam;
import com.quanovio.abilitycommon.enums.FisrtLevelEnum;
import com.quanovio.abilitycommon.enums.SecondLevelEnum;
import com.quanovio.abilitycommon.model.bo.RedisSyncDataBo;
import com.quanovio.abilitycommon.model.bo.SyncDataBO;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilityweb.config.cluster.WebClusterConfig;
import com.quanovio.abilityweb.config.pubsub.PubSubMsgHandler;
import com.quanovio.abilityweb.config.pubsub.loader.PubSubRes;
import com.quanovio.abilityweb.service.sync.InitDataService;
import com.quanovio.abilityweb.service.sync.PluginSyncDataService;
import com.quanovio.abilityweb.service.sync.SyncDataService;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

/**
 * <p>
 *     初始化数据
 * </p>
 */
@Service
public class InitDataServiceImpl implements InitDataService {

    private static final Logger log = LoggerFactory.getLogger(InitDataServiceImpl.class);

    @Resource
    private NodeInfoConfig nodeInfoConfig;
    @Resource
    private SyncDataService syncDataService;
    @Resource
    private PluginSyncDataService pluginSyncDataService;
    @Resource
    private PubSubRes pubSubRes;
    @Resource
    NodeInfoConfig nodeInfo;
    @Resource
    WebClusterConfig webClusterConfig;
    @Resource
    SystemParam systemParam;

    /**
     * Number of publish rounds initDataPubSub tries before giving up; defaults to 10 when
     * ability.pub.rounds is not set.
     */
    @Value("${ability.pub.rounds:10}")
    private Integer rounds;

    /**
     * 同步各项数据
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean initData() throws Exception {
        // 判断同步数据的方式 为空或其他值时走API同步，redis或mq走pubSub
        if (ObjectUtils.isEmpty(systemParam.getSyncWay())) {
            // ObjectUtils.isEmpty treats both null and an empty string as unset, so either falls
            // back to API sync.
            return initDataApi();
        }
        // The match is case-sensitive, so a value such as "Redis" is not matched here and ends up
        // in the API branch below.
        if (systemParam.getSyncWay().equals("redis")) {
            return initDataPubSub();
        }
        if (systemParam.getSyncWay().equals("mq")) {
            return initDataPubSub();
        }
        return initDataApi();
    }


    /**
     * 同步所有数据  API数据同步
     */
    @Transactional(rollbackFor = Exception.class)
    public Boolean initDataApi() throws Exception {
        // Stays FALSE if any step throws. The exception is logged and not rethrown, so callers get
        // FALSE rather than an exception.
        Boolean status = Boolean.FALSE;
        try {
            Long clusterId = nodeInfoConfig.getClusterId();
            Long hireId = nodeInfoConfig.getHireId();

            List<SyncDataBO> list = Lists.newArrayList();

            // Builds the cross product of first-level codes and their children. For example, two
            // first-level codes with three and two children give five entries. PLUGIN is one of
            // the values, so its children are included here as well.
            for(int i=0; i<FisrtLevelEnum.values().length; i++) {
                List<SecondLevelEnum> secondLevelEnumList = SecondLevelEnum.getSecondLevelByParentCode(FisrtLevelEnum.values()[i].getCode());
                for(int j=0; j<secondLevelEnumList.size(); j++) {
                    SyncDataBO syncDataBO = new SyncDataBO();
                    syncDataBO.setClusterId(clusterId);
                    syncDataBO.setHirerId(hireId);
                    syncDataBO.setFirstLevel(FisrtLevelEnum.values()[i].getName());
                    syncDataBO.setSecondLevel(secondLevelEnumList.get(j).getName());

                    list.add(syncDataBO);
                }
            }

            // The general sync runs before the plugin sync. If it throws, plugin sync is skipped
            // and the method returns FALSE.
            syncDataService.syncAll(list);
            // 同步插件数据
            // 第一层、第二层
            final List<SecondLevelEnum> secondLevelEnumList = SecondLevelEnum.getSecondLevelByParentCode(FisrtLevelEnum.PLUGIN.getCode());
            List<SyncDataBO> pluginList = secondLevelEnumList.stream().map(e -> {
                SyncDataBO syncDataBO = new SyncDataBO();
                syncDataBO.setClusterId(clusterId);
                syncDataBO.setHirerId(hireId);
                syncDataBO.setFirstLevel(FisrtLevelEnum.PLUGIN.getName());
                syncDataBO.setSecondLevel(e.getName());
                return syncDataBO;
            }).collect(Collectors.toList());
            pluginSyncDataService.syncAll(pluginList);
            status = Boolean.TRUE;
        } catch (Exception e) {
            // Only the message is logged, not the stack trace.
            log.error("API模式同步数据异常！"+e.getMessage());
        }
        return status;
    }


    /**
     * pubSub 推送方式 redis或mq
     *     按轮次向管理主节点请求数据推送，直到首次同步完成
     */
    @Transactional(rollbackFor = Exception.class)
    public Boolean initDataPubSub() throws Exception {
        RedisSyncDataBo redisSyncDataBo = new RedisSyncDataBo();
        redisSyncDataBo.setCode("PUBSUB");
        redisSyncDataBo.setName(webClusterConfig.getName());
        redisSyncDataBo.setClusterId(nodeInfo.getClusterId());

        // Clears any earlier completion flag so that a stale true cannot end the loop before this
        // request is answered.
        PubSubMsgHandler.setFirstFinished(false);
        boolean status = Boolean.FALSE;
        for (int rds = 1; rds <= rounds; rds++) {
            try {
                log.info("第" + rds + "次向管理主节点请求数据推送！");
                // Sends a JSON request carrying the code PUBSUB and this cluster's name and id.
                pubSubRes.getClient().publish("", GsonUtil.toJson(redisSyncDataBo));
                // Each round waits at most 10 polls of 2 seconds (20 seconds) and stops early once
                // the flag is set.
                for (int i = 0; i < 10; i++) {
                    TimeUnit.SECONDS.sleep(2);
                    if (Boolean.TRUE.equals(PubSubMsgHandler.getFirstFinished())) {
                        break;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt is rethrown rather than retried, which ends the whole method.
                throw e;
            } catch (Exception e) {
                // Any other failure sleeps 20 seconds before the next round, except on the last
                // round, where nothing is left to retry.
                if (rds != rounds) {
                    log.warn("主节点启动异常！20秒后重试！e:{}", e.getMessage());
                    e.printStackTrace();
                    TimeUnit.SECONDS.sleep(20);
                } else {
                    log.warn("主节点启动异常！结束重试！");
                }
            }
            // Checked after every round, whether it failed or not, so a push that arrives late
            // still counts as success.
            if (Boolean.TRUE.equals(PubSubMsgHandler.getFirstFinished())) {
                status = Boolean.TRUE;
                break;
            }
        }
        // FALSE if the flag was never set within all rounds.
        return status;
    }
}
