package com.quanovio.abilityweb.mapper;

import com.quanovio.abilityweb.model.po.SystemCodeTypePO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 
 * <pre>
 * (SystemCodeType)表数据库访问层
 * </pre>
 */
public interface SystemCodeTypeMapper{
    /**
	 * 增加(SystemCodeType)表数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
	Long insertSelective(SystemCodeTypePO record);
 
    /**
	 * 批量插入(SystemCodeType)表数据
     * @param records 记录列表
     * @return 影响行数
     */
	int insertRecords(@Param("records") List<SystemCodeTypePO> records);

    /**
     * (SystemCodeType)表条件查询单条
     * @param condition 查询条件
     * @return 实例对象
     */
    SystemCodeTypePO queryLimitOne(SystemCodeTypePO condition);

    /**
     * (SystemCodeType)表主键批量查询
     * @param typeIds 主键集合
     * @return 实例对象列表
     */
    List<SystemCodeTypePO> queryByTypeIds(@Param("keys") List<Long> typeIds);    
    /**
     * (SystemCodeType)表条件查询
     * @param condition 查询条件
     * @return 实例对象列表
     */
    List<SystemCodeTypePO> queryByCond(SystemCodeTypePO condition); 
	/**
	 *
	 * <pre>
	 *  查询
	 * </pre>
	 * @param typeId
	 * @return SystemCodeTypePO
	 */
	SystemCodeTypePO queryByTypeId(@Param("typeId") Long typeId);
	
	/**
	 *
	 * <pre>
	 *  修改
	 * </pre>
	 * @param record
	 * @return 影响行数
	 */
	int updateSystemCodeTypeByTypeId(SystemCodeTypePO record);	
	
	/**
	 *
	 * <pre>
	 *  删除
	 * </pre>
	 * @param typeId
	 * @return 影响行数
	 */
	int deleteSystemCodeTypeByTypeId(@Param("typeId") Long typeId);	
	
	/**
	 * <pre>
	 *  按主键集合批量删除
	 * </pre>
	 * @param typeIds
	 * @return 影响行数
	 */
	int deleteSystemCodeTypeByIds(@Param("keys") List<Long> typeIds);
	
	 /**
	   *
	   * <pre>
	   * 	查找所有码表类型及其码值
	   * </pre>
	   * @return List<SystemCodeTypePO>
	   */
	List<SystemCodeTypePO> findAllSystemCodeTypeWithSystemCodeValue();
}
