package com.quanovio.plugin.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.plugin.model.po.PluginRouteExtPO;

/**
 * 能力插件路由扩展(plugin_route_ext)表数据库访问层
 */
public interface PluginRouteExtMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<PluginRouteExtPO> records);

    /**
     * 按能力插件ID批量删除
     */
    int deleteEntityByAbilityPluginIds(@Param("keys") List<Long> abilityPluginIds);

    /**
     * 按非空字段条件查询（条件为空时查全部）
     */
    List<PluginRouteExtPO> queryByCond(PluginRouteExtPO condition);
}
