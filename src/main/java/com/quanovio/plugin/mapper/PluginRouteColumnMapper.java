package com.quanovio.plugin.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.plugin.model.po.PluginRouteColumnPO;

/**
 * 能力插件路由字段(plugin_route_column)表数据库访问层
 */
public interface PluginRouteColumnMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<PluginRouteColumnPO> records);

    /**
     * 按能力插件ID批量删除
     */
    int deleteEntityByAbilityPluginIds(@Param("keys") List<Long> abilityPluginIds);

    /**
     * 按非空字段条件查询（条件为空时查全部）
     */
    List<PluginRouteColumnPO> queryByCond(PluginRouteColumnPO condition);
}
