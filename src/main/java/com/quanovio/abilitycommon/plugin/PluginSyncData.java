package com.quanovio.abilitycommon.plugin;

import com.quanovio.abilitycommon.model.bo.SyncDataBO;

import java.util.List;

/**
 * 插件数据同步（SPI注册，实现类同时是Spring bean）
 */
public interface PluginSyncData {

    /** 全量同步 */
    void syncAll(List<SyncDataBO> syncDataBOList) throws Exception;

    /** 增量同步 */
    void syncIncrement(List<SyncDataBO> syncDataBOList) throws Exception;

    /** 同步某个能力 */
    void syncIncrementByAbilityId(SyncDataBO syncDataBO) throws Exception;
}
