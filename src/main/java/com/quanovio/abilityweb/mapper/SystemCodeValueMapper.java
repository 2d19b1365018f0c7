package com.quanovio.abilityweb.mapper;

import com.quanovio.abilityweb.model.po.SystemCodeValuePO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 
 * <pre>
 * (SystemCodeValue)表数据库访问层
 * </pre>
 */
public interface SystemCodeValueMapper{
    /**
	 * 增加(SystemCodeValue)表数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
	Long insertSelective(SystemCodeValuePO record);
 
    /**
	 * 批量插入(SystemCodeValue)表数据
     * @param records 记录列表
     * @return 影响行数
     */
	int insertRecords(@Param("records") List<SystemCodeValuePO> records);

    /**
     * (SystemCodeValue)表条件查询单条
     * @param condition 查询条件
     * @return 实例对象
     */
    SystemCodeValuePO queryLimitOne(SystemCodeValuePO condition);

    /**
     * (SystemCodeValue)表主键批量查询
     * @param codeIds 主键集合
     * @return 实例对象列表
     */
    List<SystemCodeValuePO> queryByCodeIds(@Param("keys") List<Long> codeIds);    
    /**
     * (SystemCodeValue)表条件查询
     * @param condition 查询条件
     * @return 实例对象列表
     */
    List<SystemCodeValuePO> queryByCond(SystemCodeValuePO condition); 
	/**
	 *
	 * <pre>
	 *  查询
	 * </pre>
	 * @param codeId
	 * @return SystemCodeValuePO
	 */
	SystemCodeValuePO queryByCodeId(@Param("codeId") Long codeId);
	
	/**
	 *
	 * <pre>
	 *  修改
	 * </pre>
	 * @param record
	 * @return 影响行数
	 */
	int updateSystemCodeValueByCodeId(SystemCodeValuePO record);	
	
	/**
	 *
	 * <pre>
	 *  删除
	 * </pre>
	 * @param codeId
	 * @return 影响行数
	 */
	int deleteSystemCodeValueByCodeId(@Param("codeId") Long codeId);	
	
	/**
	 * <pre>
	 *  需要注意的是，入参可以是一个list集合
	 * </pre>
	 * @param codeIds
	 * @return 影响行数
	 */
	int deleteSystemCodeValueByIds(@Param("keys") List<Long> codeIds);
}
