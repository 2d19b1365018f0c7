package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.AbilityExtPO;

/**
 * 能力扩展(ability_ext)表数据库访问层
 */
public interface AbilityExtMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AbilityExtPO> records);

    /**
     * 按能力ID批量删除
     */
    int deleteEntityByAbilityIds(@Param("keys") List<Long> abilityIds);

    /**
     * 按非空字段条件查询第一条
     */
    AbilityExtPO queryLimitOne(AbilityExtPO condition);
}
