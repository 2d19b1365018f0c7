package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilityweb.model.po.AbilityPluginPO;

/**
 * 能力绑定插件(ability_plugin)表数据库访问层
 */
public interface AbilityPluginMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AbilityPluginPO> records);

    /**
     * 按能力ID批量删除
     */
    int deleteEntityByAbilityIds(@Param("keys") List<Long> abilityIds);

    /**
     * 查询能力绑定的插件（关联 plugin 表）
     */
    List<AbilityPluginBO> qryAbilityBindPlugins(@Param("abilityId") Long abilityId);
}
