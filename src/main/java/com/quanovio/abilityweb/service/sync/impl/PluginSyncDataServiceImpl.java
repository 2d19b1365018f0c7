/*
 * Forwards full, incremental and single-ability sync requests to each PluginSyncData
 * implementation that SpiLoadFactory returns. Each method runs discovery anew, swaps each
 * discovered instance for the Spring bean of the same class, and calls the matching method on that
 * bean in list order. No state is kept between calls.
 */
package com.quanovio.abilityweb.service.sync.impl;

import com.quanovio.abilitycommon.model.bo.SyncDataBO;
import com.quanovio.abilitycommon.plugin.PluginSyncData;
import com.quanovio.abilitycommon.util.SpiLoadFactory;
import com.quanovio.abilityweb.service.sync.PluginSyncDataService;

import java.util.List;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * @desc 插件数据同步服务的实现类  入口
 */
@Service
public class PluginSyncDataServiceImpl implements PluginSyncDataService {

    private static final Logger logger = LogManager.getLogger(PluginSyncDataServiceImpl.class);

    /**
     * Resolves each discovered class to its Spring-managed instance, so plugins run with their
     * injected dependencies.
     */
    @Resource
    ApplicationContext applicationContext;

    /**
     * <p>
     *     插件数据全量同步
     * </p>
     * @param syncDataBOList {@link SyncDataBO} List
     * @throws Exception
     */
    @Override
    public void syncAll(final List<SyncDataBO> syncDataBOList) throws Exception {
        List<PluginSyncData> loaders = SpiLoadFactory.loadFactories(PluginSyncData.class);
        for (PluginSyncData pluginSyncData : loaders) {
            // The SPI instance is used only for its class; getBean throws if that class has no
            // bean or more than one, aborting the whole sync.
            PluginSyncData pluginSyncDataImpl = applicationContext.getBean(pluginSyncData.getClass());
            // An exception from one plugin propagates out and skips the plugins after it in the
            // list.
            pluginSyncDataImpl.syncAll(syncDataBOList);
        }
    }

    /**
     * <p>
     *     插件数据增量同步
     * </p>
     * @param localVersionList {@link SyncDataBO} List
     * @throws Exception
     */
    @Override
    public void syncIncrement(final List<SyncDataBO> localVersionList) throws Exception {
        List<PluginSyncData> loaders = SpiLoadFactory.loadFactories(PluginSyncData.class);
        for (PluginSyncData pluginSyncData : loaders) {
            PluginSyncData pluginSyncDataImpl = applicationContext.getBean(pluginSyncData.getClass());
            // As in syncAll, the first plugin that throws stops the loop.
            pluginSyncDataImpl.syncIncrement(localVersionList);
        }
    }

    /**
     * <p>
     *     同步某个能力
     * </p>
     * @param syncDataBO
     * @throws Exception
     */
    @Override
    public void syncIncrementByAbilityId(SyncDataBO syncDataBO) throws Exception {
        List<PluginSyncData> loaders = SpiLoadFactory.loadFactories(PluginSyncData.class);
        for (PluginSyncData pluginSyncData : loaders) {
            PluginSyncData pluginSyncDataImpl = applicationContext.getBean(pluginSyncData.getClass());
            // Every plugin receives the same syncDataBO, and a failure here also stops the
            // remaining plugins.
            pluginSyncDataImpl.syncIncrementByAbilityId(syncDataBO);
        }
    }
}
