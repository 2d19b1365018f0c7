package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.PluginPO;

/**
 * 插件(plugin)表数据库访问层
 */
public interface PluginMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<PluginPO> records);

    /**
     * 按插件ID批量删除
     */
    int deletePluginByIds(@Param("keys") List<Long> pluginIds);

    /**
     * 按非空字段条件查询（条件为空时查全部）
     */
    List<PluginPO> queryByCond(PluginPO condition);
}
