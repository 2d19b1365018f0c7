package com.quanovio.plugin.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.plugin.model.po.AbilityPluginExtIpPO;

/**
 * 插件 IP 黑白名单(ability_plugin_ext_ip)表数据库访问层
 */
public interface AbilityPluginExtIpMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AbilityPluginExtIpPO> records);

    /**
     * 按插件ID批量删除
     */
    int deleteEntityByPluginIds(@Param("keys") List<Long> pluginIds);
}
