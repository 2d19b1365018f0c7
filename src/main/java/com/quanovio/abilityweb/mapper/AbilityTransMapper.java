package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.AbilityTransPO;

/**
 * 能力转换(ability_trans)表数据库访问层
 */
public interface AbilityTransMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AbilityTransPO> records);

    /**
     * 按能力ID批量删除
     */
    int deleteEntityByAbilityIds(@Param("keys") List<Long> abilityIds);

    /**
     * 按非空字段条件查询第一条
     */
    AbilityTransPO queryLimitOne(AbilityTransPO condition);
}
