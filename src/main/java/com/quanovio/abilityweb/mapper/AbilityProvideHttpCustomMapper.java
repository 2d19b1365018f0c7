package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.AbilityProvideHttpCustomPO;

/**
 * 能力 http 自定义地址(ability_provide_http_custom)表数据库访问层
 */
public interface AbilityProvideHttpCustomMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AbilityProvideHttpCustomPO> records);

    /**
     * 按能力ID批量删除
     */
    int deleteEntityByAbilityIds(@Param("keys") List<Long> abilityIds);

    /**
     * 按非空字段条件查询第一条
     */
    AbilityProvideHttpCustomPO queryLimitOne(AbilityProvideHttpCustomPO condition);
}
