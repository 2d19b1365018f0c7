package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.AbilityPO;

/**
 * 能力(ability)表数据库访问层
 */
public interface AbilityMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AbilityPO> records);

    /**
     * 按能力ID批量删除
     */
    int deleteAbilityByIds(@Param("keys") List<Long> abilityIds);

    /**
     * 按能力ID批量查询
     */
    List<AbilityPO> queryByAbilityIds(@Param("keys") List<Long> abilityIds);

    /**
     * 按非空字段条件查询第一条
     */
    AbilityPO queryLimitOne(AbilityPO condition);

    /**
     * 按能力ID查询
     */
    AbilityPO queryByAbilityId(@Param("abilityId") Long abilityId);

    /**
     * 按能力ID修改非空字段
     */
    int updateAbilityByAbilityId(AbilityPO record);
}
