package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.AbilityToVegaPo;

/**
 * 能力转发(ability_to_vega)表数据库访问层
 */
public interface AbilityToVegaMapper {

    /**
     * 批量插入
     */
    int batchInsert(@Param("records") List<AbilityToVegaPo> records);

    /**
     * 按能力ID删除
     */
    int deleteEntityByAbilityIds(@Param("keys") List<Long> abilityIds);

    /**
     * 按能力ID查询
     */
    AbilityToVegaPo queryByAbilityId(@Param("abilityId") Long abilityId);
}
