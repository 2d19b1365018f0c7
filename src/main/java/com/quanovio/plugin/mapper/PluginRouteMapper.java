package com.quanovio.plugin.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.plugin.model.po.PluginRoutePO;

/**
 * 插件路由(plugin_route)表数据库访问层
 */
public interface PluginRouteMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<PluginRoutePO> records);

    /**
     * 按插件ID批量删除
     */
    int deleteEntityByPluginIds(@Param("keys") List<Long> pluginIds);

    /**
     * 按非空字段条件查询（条件为空时查全部）
     */
    List<PluginRoutePO> queryByCond(PluginRoutePO condition);
}
