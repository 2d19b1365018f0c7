package com.quanovio.abilitycommon.mapper;

import org.apache.ibatis.annotations.Param;

/**
 * 本地表按表名统计与清空（表名为同步报文中的表名）
 */
public interface TableMapper {

    /**
     * 统计表数据量
     */
    int countTableByName(@Param("tableName") String tableName);

    /**
     * 清空表
     */
    int trucateTableByName(@Param("tableName") String tableName);
}
