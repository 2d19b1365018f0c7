package com.quanovio.abilityweb.service.systemcode;

import com.quanovio.abilityweb.model.po.SystemCodeValuePO;

import java.util.List;

/**
 * <p>
 *     系统码模块  码值表
 * </p>
 */
public interface SystemCodeValueService {



	/**
	 * <p>
	 *     上传系统码Value
	 * </p>
	 * @param entity
	 * @return
	 */
	Long insertSystemCodeValue(SystemCodeValuePO entity);

	/**
	 * <p>
	 *     上传系统码Value
	 * </p>
	 * @param records
	 */
	void insertSystemCodeValues(List<SystemCodeValuePO> records);

	/**
	 * <p>
	 *     查询 系统码值Value
	 * </p>
	 * @param entity
	 * @return
	 */
	SystemCodeValuePO querySystemCodeValueLimitOne(SystemCodeValuePO entity);

	/**
	 * <p>
	 * 根据输入条件查询内容
	 * </p>
	 * @param entity 查询条件
	 * @return
	 */
	List<SystemCodeValuePO> queryByCond(SystemCodeValuePO entity);

	/**
	 * <p>
	 *     根据codeId查询 系统码
	 * </p>
	 * @param codeId
	 * @return
	 */
	SystemCodeValuePO querySystemCodeValueByCodeId(Long codeId);

	/**
	 * <p>
	 *     根据codeId集合查询 系统码
	 * </p>
	 * @param codeIds
	 * @return
	 */
	List<SystemCodeValuePO> querySystemCodeValueByCodeIds(List<Long> codeIds);

	/**
	 * <p>
	 *     根据codeId修改系统码Value
	 * </p>
	 * @param entity
	 * @return
	 */
	boolean updateSystemCodeValueByCodeId(SystemCodeValuePO entity);



	/**
	 * <p>
	 *     根据codeId删除系统码Value
	 * </p>
	 * @param codeId
	 * @return
	 */
	boolean deleteSystemCodeValueByCodeId(Long codeId);

	/**
	 * <p>
	 *     根据codeId集合删除系统码Value
	 * </p>
	 * @param codeIds
	 * @return
	 */
	boolean deleteSystemCodeValueByIds(List<Long> codeIds);



}
