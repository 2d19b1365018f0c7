package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.AbilityProvideDubboCustomInputPO;

/**
 * 能力 dubbo 调用入参(ability_provide_dubbo_custom_input)表数据库访问层
 */
public interface AbilityProvideDubboCustomInputMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AbilityProvideDubboCustomInputPO> records);

    /**
     * 按能力ID批量删除
     */
    int deleteEntityByAbilityIds(@Param("keys") List<Long> abilityIds);

    /**
     * 按非空字段条件查询（条件为空时查全部）
     */
    List<AbilityProvideDubboCustomInputPO> queryByCond(AbilityProvideDubboCustomInputPO condition);
}
