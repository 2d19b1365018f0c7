package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.AppSubscribeDeployPO;

/**
 * 应用订阅(app_subscribe_deploy)表数据库访问层
 */
public interface AppSubscribeDeployMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AppSubscribeDeployPO> records);

    /**
     * 按能力ID批量删除
     */
    int deleteEntityByAbilityIds(@Param("keys") List<Long> abilityIds);

    /**
     * 按非空字段条件查询（条件为空时查全部）
     */
    List<AppSubscribeDeployPO> queryByCond(AppSubscribeDeployPO condition);

    /**
     * 按非空字段条件查询第一条
     */
    AppSubscribeDeployPO queryLimitOne(AppSubscribeDeployPO condition);
}
