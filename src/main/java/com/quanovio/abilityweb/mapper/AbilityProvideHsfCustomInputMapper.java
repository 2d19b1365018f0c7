package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.AbilityProvideHsfCustomInputPO;

/**
 * 能力 hsf 调用入参(ability_provide_hsf_custom_input)表数据库访问层
 */
public interface AbilityProvideHsfCustomInputMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AbilityProvideHsfCustomInputPO> records);

    /**
     * 按能力ID批量删除
     */
    int deleteEntityByAbilityIds(@Param("keys") List<Long> abilityIds);

    /**
     * 按非空字段条件查询（条件为空时查全部）
     */
    List<AbilityProvideHsfCustomInputPO> queryByCond(AbilityProvideHsfCustomInputPO condition);
}
