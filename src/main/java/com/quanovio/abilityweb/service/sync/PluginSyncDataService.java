package com.quanovio.abilityweb.service.sync;

import com.quanovio.abilitycommon.model.bo.SyncDataBO;

import java.util.List;

/**
 * 插件数据同步服务：plugin
 */
public interface PluginSyncDataService {

    /**
     * 插件数据全量更新 某个ClusterId和HirerId
     * @param syncDataBOList {@link SyncDataBO} List
     * @throws Exception
     */
    void syncAll(final List<SyncDataBO> syncDataBOList) throws Exception;

    /**
     * 插件数据增量更新 某个ClusterId和HirerId
     * @param localVersionList {@link SyncDataBO} List
     * @throws Exception
     */
    void syncIncrement(final List<SyncDataBO> localVersionList) throws Exception;

    /**
     * 同步某个能力
     * @param syncDataBO
     * @throws Exception
     */
    void syncIncrementByAbilityId(SyncDataBO syncDataBO) throws Exception;
}
