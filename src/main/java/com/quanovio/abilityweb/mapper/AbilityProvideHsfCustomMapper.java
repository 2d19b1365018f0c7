package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.AbilityProvideHsfCustomPO;

/**
 * 能力 hsf 调用配置(ability_provide_hsf_custom)表数据库访问层
 */
public interface AbilityProvideHsfCustomMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AbilityProvideHsfCustomPO> records);

    /**
     * 按能力ID批量删除
     */
    int deleteEntityByAbilityIds(@Param("keys") List<Long> abilityIds);

    /**
     * 按非空字段条件查询第一条
     */
    AbilityProvideHsfCustomPO queryLimitOne(AbilityProvideHsfCustomPO condition);
}
