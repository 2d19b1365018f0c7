package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.AbilityParamPO;

/**
 * 能力报文参数(ability_param)表数据库访问层
 */
public interface AbilityParamMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AbilityParamPO> records);

    /**
     * 按能力ID批量删除
     */
    int deleteEntityByAbilityIds(@Param("keys") List<Long> abilityIds);

    /**
     * 按非空字段条件查询第一条
     */
    AbilityParamPO queryLimitOne(AbilityParamPO condition);

    /**
     * 按能力ID查询
     */
    AbilityParamPO queryByAbilityId(@Param("abilityId") Long abilityId);
}
