package com.quanovio.abilityweb.mapper;

import com.quanovio.abilityweb.model.po.SystemExtColumnPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 
 * <pre>
 * (SystemExtColumn)表数据库访问层
 * </pre>
 */
public interface SystemExtColumnMapper{
    /**
	 * 增加(SystemExtColumn)表数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int insert(SystemExtColumnPO record);

    /**
	 * 增加(SystemExtColumn)表数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int insertSelective(SystemExtColumnPO record);

    /**
	 * 批量插入(SystemExtColumn)表数据
     * @param records 记录列表
     * @return 影响行数
     */
	int insertRecords(@Param("records") List<SystemExtColumnPO> records);

    /**
     * (SystemExtColumn)表条件查询单条
     * @param condition 查询条件
     * @return 实例对象
     */
    SystemExtColumnPO queryLimitOne(SystemExtColumnPO condition);

    /**
     * (SystemExtColumn)表条件查询
     * @param condition 查询条件
     * @return 实例对象列表
     */
    List<SystemExtColumnPO> queryByCond(SystemExtColumnPO condition); 
}
