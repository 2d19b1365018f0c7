package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.AppExtColumnPO;

/**
 * 应用扩展字段(app_ext_column)表数据库访问层
 */
public interface AppExtColumnMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AppExtColumnPO> records);

    /**
     * 按应用ID查询第一条
     */
    AppExtColumnPO queryLimitOneByAppId(@Param("appId") Long appId);
}
