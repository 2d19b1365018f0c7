package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.AbilityExtColumnPO;

/**
 * 能力扩展字段(ability_ext_column)表数据库访问层
 */
public interface AbilityExtColumnMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AbilityExtColumnPO> records);

    /**
     * 按能力ID批量删除
     */
    int deleteEntityByAbilityIds(@Param("keys") List<Long> abilityIds);

    /**
     * 按能力ID查询第一条
     */
    AbilityExtColumnPO queryLimitOneByAbilityId(@Param("abilityId") Long abilityId);
}
