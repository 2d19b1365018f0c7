package com.quanovio.plugin.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.plugin.model.po.AbilityPluginJwtPO;

/**
 * 能力插件 jwt 配置(ability_plugin_jwt)表数据库访问层
 */
public interface AbilityPluginJwtMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AbilityPluginJwtPO> records);

    /**
     * 按能力插件ID批量删除
     */
    int deleteEntityByAbilityPluginIds(@Param("keys") List<Long> abilityPluginIds);
}
