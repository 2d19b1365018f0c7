package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.DefinedExceptionPO;

/**
 * 自定义异常转换(defined_exception)表数据库访问层
 */
public interface DefinedExceptionMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<DefinedExceptionPO> records);

    /**
     * 按非空字段条件查询第一条
     */
    DefinedExceptionPO queryLimitOne(DefinedExceptionPO condition);
}
