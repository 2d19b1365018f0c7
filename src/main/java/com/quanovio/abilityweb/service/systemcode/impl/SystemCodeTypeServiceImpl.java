/*
 * Stores and looks up system code type records by passing each call straight to
 * SystemCodeTypeMapper. Update and delete calls turn the mapper's affected-row count into a
 * boolean.
 */
package com.quanovio.abilityweb.service.systemcode.impl;

import com.quanovio.abilityweb.mapper.SystemCodeTypeMapper;
import com.quanovio.abilityweb.model.po.SystemCodeTypePO;
import com.quanovio.abilityweb.service.systemcode.SystemCodeTypeService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 *     系统码分类表
 * </p>
 */


@Service
public class SystemCodeTypeServiceImpl implements SystemCodeTypeService {

	/**
	 * Sole data access path; every method delegates here without extra checks.
	 */
	@Resource
	private SystemCodeTypeMapper systemCodeTypeMapper;

	@Override
	public Long insertSystemCodeType(SystemCodeTypePO entity) {
		systemCodeTypeMapper.insertSelective(entity);
		// Returns the id read back from the same entity after insert. It holds a generated key
		// only if the mapper writes one back; otherwise it is whatever the caller set.
		return entity.getTypeId();
	}

	@Override
	public void insertSystemCodeTypes(List<SystemCodeTypePO> records) {
		systemCodeTypeMapper.insertRecords(records);
	}

	@Override
	public SystemCodeTypePO querySystemCodeTypeLimitOne(SystemCodeTypePO entity) {
		return systemCodeTypeMapper.queryLimitOne(entity);
	}

	@Override
	public List<SystemCodeTypePO> queryByCond(SystemCodeTypePO entity) {
		return systemCodeTypeMapper.queryByCond(entity);
	}

	@Override
	public SystemCodeTypePO querySystemCodeTypeByTypeId(Long typeId) {
		return systemCodeTypeMapper.queryByTypeId(typeId);
	}

	@Override
	public List<SystemCodeTypePO> querySystemCodeTypeByTypeIds(List<Long> typeIds) {
		return systemCodeTypeMapper.queryByTypeIds(typeIds);
	}

	@Override
	public boolean updateSystemCodeTypeByTypeId(SystemCodeTypePO entity) {
		// True when at least one row changed. A typeId with no matching row gives false, not an
		// exception.
		return systemCodeTypeMapper.updateSystemCodeTypeByTypeId(entity)>0;
	}

	@Override
	public boolean deleteSystemCodeTypeByTypeId(Long typeId) {
		return systemCodeTypeMapper.deleteSystemCodeTypeByTypeId(typeId)>0;
	}

	@Override
	public boolean deleteSystemCodeTypeByIds(List<Long> typeIds) {
		// True if any of the given ids was deleted, not only when all of them were.
		return systemCodeTypeMapper.deleteSystemCodeTypeByIds(typeIds) > 0;
	}

	@Override
	public List<SystemCodeTypePO> findAllSystemCodeTypeWithSystemCodeValue() {
		// Returns the mapper's list as-is, with no filtering or copying here.
		return systemCodeTypeMapper.findAllSystemCodeTypeWithSystemCodeValue();
	}

}
