package com.quanovio.abilityweb.service.systemcode;

import com.quanovio.abilityweb.model.po.SystemCodeTypePO;

import java.util.List;

/**
 * <p>
 *     系统码模块 分类表
 * </p>
 */
public interface SystemCodeTypeService {



	/**
	 * <p>
	 *     上传系统码Type
	 * </p>
	 * @param entity
	 * @return
	 */
	Long insertSystemCodeType(SystemCodeTypePO entity);

	/**
	 * <p>
	 *     批量上传系统码Type
	 * </p>
	 * @param records
	 */
	void insertSystemCodeTypes(List<SystemCodeTypePO> records);

	/**
	 * <p>
	 *     查询 系统码分类别Type
	 * </p>
	 * @param entity
	 * @return
	 */
	SystemCodeTypePO querySystemCodeTypeLimitOne(SystemCodeTypePO entity);

	/**
	 * <p>
	 * 根据输入条件查询内容
	 * </p>
	 * @param entity 查询条件
	 * @return
	 */
	List<SystemCodeTypePO> queryByCond(SystemCodeTypePO entity);

	/**
	 * <p>
	 *     根据TypeId查询 系统码
	 * </p>
	 * @param typeId
	 * @return
	 */
	SystemCodeTypePO querySystemCodeTypeByTypeId(Long typeId);

	/**
	 * <p>
	 *     根据typeId集合查询 系统码
	 * </p>
	 * @param typeIds
	 * @return
	 */
	List<SystemCodeTypePO> querySystemCodeTypeByTypeIds(List<Long> typeIds);

	/**
	 * <p>
	 *     根据typeId修改系统码Type
	 * </p>
	 * @param entity
	 * @return
	 */
	boolean updateSystemCodeTypeByTypeId(SystemCodeTypePO entity);



	/**
	 * <p>
	 *     根据typeId删除系统码Type
	 * </p>
	 * @param typeId
	 * @return
	 */
	boolean deleteSystemCodeTypeByTypeId(Long typeId);

	/**
	 * <p>
	 *     根据typeId集合删除系统码Type
	 * </p>
	 * @param typeIds
	 * @return
	 */
	boolean deleteSystemCodeTypeByIds(List<Long> typeIds);



	/**
	 * <p>
	 *     联表查询得到 系统编码分类 及其 码值 的数据集合
	 * </p>
	 * @return
	 */
	List<SystemCodeTypePO> findAllSystemCodeTypeWithSystemCodeValue();

}
