package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.AbilityLogicPO;

/**
 * 能力逻辑脚本(ability_logic)表数据库访问层
 */
public interface AbilityLogicMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AbilityLogicPO> records);

    /**
     * 按能力ID批量删除
     */
    int deleteEntityByAbilityIds(@Param("keys") List<Long> abilityIds);

    /**
     * 按非空字段条件查询第一条
     */
    AbilityLogicPO queryLimitOne(AbilityLogicPO condition);
}
