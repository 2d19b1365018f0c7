package com.quanovio.plugin.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.plugin.model.po.PluginPriorityPO;

/**
 * 能力插件优先级(plugin_priority)表数据库访问层
 */
public interface PluginPriorityMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<PluginPriorityPO> records);

    /**
     * 按能力插件ID批量删除
     */
    int deleteEntityByAbilityPluginIds(@Param("keys") List<Long> abilityPluginIds);
}
