package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.AbilityExtCustomPO;

/**
 * 能力超时与重试(ability_ext_custom)表数据库访问层
 */
public interface AbilityExtCustomMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AbilityExtCustomPO> records);

    /**
     * 按能力ID批量删除
     */
    int deleteEntityByAbilityIds(@Param("keys") List<Long> abilityIds);

    /**
     * 按非空字段条件查询（条件为空时查全部）
     */
    List<AbilityExtCustomPO> queryByCond(AbilityExtCustomPO condition);
}
