/*
 * Builds six Redis key names from fixed prefixes: current capacity, daily capacity and rate for an
 * ability, then the same three for an ability and app pair.
 */
package com.quanovio.abilityweb.service.limit.global;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;

import java.util.Arrays;
import java.util.List;

public abstract class RedisRateLimiterKey {
    private static final String ABILITY_LIMIT_CURRENT_CAPACITY = "ability_limit_current_capacity_";
    private static final String ABILITY_LIMIT_CURRENT_DAILY_CAPACITY = "ability_limit_current_daily_capacity_";
    private static final String ABILITY_LIMIT_RATE = "ability_limit_rate_";
    private static final String SUBSCRIBE_LIMIT_CURRENT_CAPACITY = "subscribe_limit_current_capacity_";
    private static final String SUBSCRIBE_LIMIT_CURRENT_DAILY_CAPACITY = "subscribe_limit_current_daily_capacity_";
    private static final String SUBSCRIBE_LIMIT_RATE = "subscribe_limit_rate_";
    /**
     * 获取 redis key
     */
    public static List<String> getKeys(NodeInfoConfig nodeInfoConfig , Long abilityId, Long appId) {

        Long clusterId = nodeInfoConfig.getClusterId();
        String clusterEname = nodeInfoConfig.getClusterEname();
        // Cluster id and name are joined with no separator, then an underscore; a null id or name
        // is appended as the text null.
        StringBuilder sb = new StringBuilder("");
        sb.append(clusterId).append(clusterEname).append("_");
        // Keys are scoped per cluster and ability; subscription keys also per app.
        String abilityCurrentCapacity = ABILITY_LIMIT_CURRENT_CAPACITY + sb.toString() + abilityId;
        String abilityCurrentDailyCapacity = ABILITY_LIMIT_CURRENT_DAILY_CAPACITY + sb.toString() + abilityId;
        String abilityRate = ABILITY_LIMIT_RATE + sb.toString() + abilityId;
        // Example: cluster 3, name east, ability 12, app 7 gives
        // subscribe_limit_current_capacity_3east_12_7.
        String subscribeCurrentCapacity = SUBSCRIBE_LIMIT_CURRENT_CAPACITY + sb.toString() + abilityId + "_" + appId;
        String subscribeCurrentDailyCapacity = SUBSCRIBE_LIMIT_CURRENT_DAILY_CAPACITY + sb.toString() + abilityId + "_" + appId;
        String subscribeRate = SUBSCRIBE_LIMIT_RATE + sb.toString() + abilityId + "_" + appId;

        // The order is fixed as ability keys then subscription keys, each in capacity, daily
        // capacity, rate order, so reordering changes which key sits at each index; Arrays.asList
        // gives a fixed-size list.
        return Arrays.asList(abilityCurrentCapacity, abilityCurrentDailyCapacity, abilityRate, subscribeCurrentCapacity, subscribeCurrentDailyCapacity, subscribeRate);
    }

}
