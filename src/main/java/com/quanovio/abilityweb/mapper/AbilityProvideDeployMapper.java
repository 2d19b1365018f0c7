package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.AbilityProvideDeployPO;

/**
 * 能力提供方部署(ability_provide_deploy)表数据库访问层
 */
public interface AbilityProvideDeployMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AbilityProvideDeployPO> records);

    /**
     * 按能力ID批量删除
     */
    int deleteEntityByAbilityIds(@Param("keys") List<Long> abilityIds);

    /**
     * 按非空字段条件查询（条件为空时查全部）
     */
    List<AbilityProvideDeployPO> queryByCond(AbilityProvideDeployPO condition);

    /**
     * 按非空字段条件查询第一条
     */
    AbilityProvideDeployPO queryLimitOne(AbilityProvideDeployPO condition);
}
