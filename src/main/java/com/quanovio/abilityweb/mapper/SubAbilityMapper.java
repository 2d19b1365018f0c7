package com.quanovio.abilityweb.mapper;

import com.quanovio.abilityweb.model.po.SubAbilityPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 
 * <pre>
 * (SubAbility)表数据库访问层
 * </pre>
 */
public interface SubAbilityMapper{
    /**
	 * 批量插入(SubAbility)表数据
     * @param records 记录列表
     * @return 影响行数
     */
	int insertRecords(@Param("records") List<SubAbilityPO> records);

    /**
     * (SubAbility)表条件查询单条
     * @param condition 查询条件
     * @return 实例对象
     */
    SubAbilityPO queryLimitOne(SubAbilityPO condition);

    /**
     * (SubAbility)表按父能力ID批量删除
     * @param parentAbilityIds 父能力ID集合
     * @return 影响行数
     */
    int deleteEntityByParentAbilityIds(@Param("keys") List<Long> parentAbilityIds);

    /**
     * (SubAbility)表条件查询
     * @param condition 查询条件
     * @return 实例对象列表
     */
    List<SubAbilityPO> queryByCond(SubAbilityPO condition); 
}
