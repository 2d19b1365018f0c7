package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.AppPO;

/**
 * 应用(app)表数据库访问层
 */
public interface AppMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AppPO> records);

    /**
     * 按应用ID批量删除
     */
    int deleteAppByIds(@Param("keys") List<Long> appIds);

    /**
     * 按应用ID查询
     */
    AppPO queryByAppId(@Param("appId") Long appId);

    /**
     * 按非空字段条件查询第一条
     */
    AppPO queryLimitOne(AppPO condition);

    /**
     * 按应用ID修改非空字段
     */
    int updateAppByAppId(AppPO record);
}
