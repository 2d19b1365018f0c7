package com.quanovio.abilitycommon.api;

/**
 * 插件侧使用的查询
 */
public interface PluginApi {

    /**
     * 能力是否已部署在该分区
     */
    boolean checkRegionDeploy(Long abilityId, Long regionId);
}
