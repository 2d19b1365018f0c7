/*
 * Writes this web node's heartbeat to the cache on a cron schedule and re-registers the node
 * whenever the admin master name it last saw changes. run picks a randomized interval and builds a
 * task. The task stores a heartbeat JSON under the node's name with a short TTL; the JSON holds a
 * congestion snapshot from congestionMonitor and a fixed startTime. It then compares the cached
 * master entry's name with the one kept in webClusterConfig, and on a first sighting or a change
 * initRedisNode publishes a HEARTBEAT message. congestionMonitor also stores the usage rate in
 * SystemMap, which initRedisNode reads afterwards.
 */
package com.quanovio.abilityweb.config.cluster;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.config.system.SystemMap;
import com.quanovio.abilitycommon.config.systemcode.SystemCodeMap;
import com.quanovio.abilitycommon.constant.ConstantBaseVersion;
import com.quanovio.abilitycommon.constant.Constants;
import com.quanovio.abilitycommon.enums.SystemCodeTypeEnum;
import com.quanovio.abilitycommon.enums.SystemCodeValueEnum;
import com.quanovio.abilitycommon.model.bo.NodeBO;
import com.quanovio.abilitycommon.model.bo.RedisSyncDataBo;
import com.quanovio.abilitycommon.model.bo.WebHeartbeatBo;
import com.quanovio.abilitycommon.model.bo.system.SystemCodeValue;
import com.quanovio.abilitycommon.util.DateUtil;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilityweb.config.congestion.CongestionConfig;
import com.quanovio.abilityweb.config.pubsub.loader.PubSubRes;
import com.quanovio.plugin.cache.CacheClient;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/** 初始化web节点心跳监测
 */
@Configuration
public class InitClusterMonitor {

    private static final Logger log = LoggerFactory.getLogger(InitClusterMonitor.class);

    @Autowired
    NodeInfoConfig nodeInfoConfig;

    @Autowired
    WebClusterConfig webClusterConfig;

    @Autowired
    private CacheClient cacheClient;

    @Autowired
    ThreadPoolTaskScheduler threadPoolTaskScheduler;

    @Resource(name = "currentCount")
    AtomicInteger currentCount;

    @Resource
    CongestionConfig congestionConfig;

    /**
     * Exclusive upper bound of the random part of the heartbeat interval; it must be positive, or
     * nextInt throws an IllegalArgumentException.
     */
    @Value("${atp.sync.time:10}")
    private Integer syncTimeInterval;

    @Resource
    NodeInfoConfig nodeInfo;

    @Resource
    private PubSubRes pubSubRes;

    @Autowired
    private ConstantBaseVersion constantBaseVersion;

    private static final Semaphore semaphore = new Semaphore(2);

    public void run() {
        log.info("初始化web心跳");
        String number = String.valueOf(syncTimeInterval);
        try {
            // The interval becomes a random value from 10 to syncTimeInterval + 9 seconds, so 10
            // to 19 with the default; if SHA1PRNG is unavailable, the configured value is used
            // unchanged.
            number = String.valueOf(SecureRandom.getInstance("SHA1PRNG").nextInt(Integer.parseInt(number)) + 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The seconds field restarts at each minute, so with 13 the task fires at seconds 0, 13,
        // 26, 39 and 52, and the gap across the minute boundary is 8 seconds, never longer than
        // the interval.
        String cron = "0/" + number + " * * * * ?";
        log.info("心跳监测cron:" + cron);
        //第一次启动，获取当前admin主节点，
        //相同，不执行任何操作
        //否则，向admin注册
        String intervalSeconds = number;
        // This is captured once, so every heartbeat from this process reports the same startTime.
        String startTime = DateUtil.formatDateWithMS(new Date());
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // The expiry is interval + 2 seconds ahead, matching the key TTL below; for
                // example, 13 gives 15 seconds, so the entry outlives the wait for the next tick.
                Date date = new Date(System.currentTimeMillis()+ 1000L *(Long.parseLong(intervalSeconds) + 2));
                String webHeartbeat = GsonUtil.toJson(WebHeartbeatBo.builder().name(webClusterConfig.getName())
                        .time(DateUtil.formatDateWithMS(new Date())).expired(DateUtil.formatDateWithMS(date))
                        .redisSyncDataBo(congestionMonitor()).build());
                // Converting to a map lets startTime be added, since the builder has no such
                // field.
                Map<String, Object> webHeartbeatMap = GsonUtil.toObjectMap(webHeartbeat);
                webHeartbeatMap.put("startTime",startTime);
                cacheClient.set(webClusterConfig.getName(), GsonUtil.toJson(webHeartbeatMap));
                cacheClient.expire(webClusterConfig.getName(), Integer.parseInt(intervalSeconds) + 2);
                Object master = cacheClient.get(constantBaseVersion.getMASTER_NAME());
                // When the cache has no master entry, registration is skipped for this tick and
                // checked again on the next one.
                if (!ObjectUtils.isEmpty(master)) {
                    Map<String, String> node = GsonUtil.toStringMap(master.toString());
                    if (StringUtils.isEmpty(webClusterConfig.getAdminMasterName())) {
                        log.info("容器启动，向admin进行注册!");
                        // Publishing comes before the name is stored, so if initRedisNode throws,
                        // adminMasterName stays as it was and a later tick retries.
                        initRedisNode();
                        webClusterConfig.setAdminMasterName(node.get("name"));
                    } else {
                        if (!webClusterConfig.getAdminMasterName().equals(node.get("name"))) {
                            log.info("admin异常，向admin重新进行注册!");
                            initRedisNode();
                            webClusterConfig.setAdminMasterName(node.get("name"));
                        }
                    }
                }
            }
        };

        // The first heartbeat is written synchronously; an exception here, such as a missing
        // dictionary entry, leaves the task unscheduled.
        run.run();
        threadPoolTaskScheduler.schedule(run, new CronTrigger(cron));
    }

    /**
     * Builds a CONGESTION snapshot by classifying current usage against the low and medium
     * thresholds from the system code dictionary; if either entry is missing it throws, which
     * aborts the current heartbeat.
     */
    private RedisSyncDataBo congestionMonitor() {
        String nodePath = nodeInfoConfig.getNodeIp()+":"+nodeInfoConfig.getPort();
        SystemCodeValue congestThresholdLow = SystemCodeMap.getSystemCode(SystemCodeTypeEnum.CONGEST_THRESHOLD.getCode(), SystemCodeValueEnum.CONGEST_THRESHOLD_LOW.getCode());
        SystemCodeValue congestThresholdMedium = SystemCodeMap.getSystemCode(SystemCodeTypeEnum.CONGEST_THRESHOLD.getCode(), SystemCodeValueEnum.CONGEST_THRESHOLD_MEDIUM.getCode());
        int congestThresholdLowNum = 0;
        int congestThresholdMediumNum = 0;
        if (congestThresholdLow != null) {
            congestThresholdLowNum = Integer.parseInt(congestThresholdLow.getDicValue());
            if (congestThresholdMedium != null) {
                congestThresholdMediumNum = Integer.parseInt(congestThresholdMedium.getDicValue());
                // Float division truncated to a whole percent, so 37 in use out of 50 gives 74; a
                // zero maximum gives Integer.MAX_VALUE, or 0 when nothing is in use.
                int resUsingRate = (int) ((float) currentCount.get() / congestionConfig.getMaxCount() * 100);
                // This stored rate is what initRedisNode later reports.
                SystemMap.getSystemStatus().setResUsingRate(resUsingRate);
                NodeBO bo = new NodeBO();
                bo.setClusterId(nodeInfoConfig.getClusterId());
                bo.setNodeIp(nodeInfoConfig.getNodeIp());
                bo.setPort(nodeInfoConfig.getPort());
                // The thresholds are inclusive; with low 60 and medium 80, a rate of 74 is MEDIUM,
                // 60 is LOW and 81 is HIGH.
                if (resUsingRate <= congestThresholdLowNum) {
                    bo.setCongestedStatus(Constants.Priority.PRIORITY_LOW);
                } else if (resUsingRate <= congestThresholdMediumNum) {
                    bo.setCongestedStatus(Constants.Priority.PRIORITY_MEDIUM);
                } else {
                    bo.setCongestedStatus(Constants.Priority.PRIORITY_HIGH);
                }
                bo.setResUsingRate(resUsingRate);
                RedisSyncDataBo redisSyncDataBo = new RedisSyncDataBo();
                redisSyncDataBo.setCode("CONGESTION");
                redisSyncDataBo.setNodeBo(bo);
                redisSyncDataBo.setMsg(nodePath);
                redisSyncDataBo.setNodeIp(nodeInfoConfig.getNodeIp());
                redisSyncDataBo.setPort(nodeInfoConfig.getPort());
                return redisSyncDataBo;
            } else {
                log.error("字典表初始化未成功！");
                throw new RuntimeException("字典表初始化未成功！");
            }
        } else {
            log.error("字典表初始化未成功！");
            throw new RuntimeException("字典表初始化未成功！");
        }
    }

    /**
     * Joins the node IP, port and cluster ID in the form atp-push-IP:PORT-CLUSTER.
     */
    public String getNodePushChannel() {
        return "atp-push-" + nodeInfo.getNodeIp() + ":" + nodeInfo.getPort() + "-" + nodeInfo.getClusterId();
    }

    private void initRedisNode(){
        NodeBO bo = new NodeBO();
        bo.setClusterId(nodeInfoConfig.getClusterId());
        bo.setNodeIp(nodeInfoConfig.getNodeIp());
        bo.setPort(nodeInfoConfig.getPort());
        // The registration message always carries status 0, whatever the congestion level.
        bo.setCongestedStatus(0);
        // In the heartbeat task this reads the rate stored moments earlier by congestionMonitor in
        // the same tick.
        bo.setResUsingRate(SystemMap.getSystemStatus().getResUsingRate());
        RedisSyncDataBo redisSyncDataBo = new RedisSyncDataBo();
        redisSyncDataBo.setName(webClusterConfig.getName());
        redisSyncDataBo.setCode("HEARTBEAT");
        redisSyncDataBo.setNodeBo(bo);
        // The JSON message is sent through the pub/sub client instead of being written to the
        // cache.
        pubSubRes.getClient().publish("", GsonUtil.toJson(redisSyncDataBo));
    }
}
