/*
 * Stores and looks up system code value records by delegating each call to SystemCodeValueMapper.
 * Update and delete results are reduced to whether any row was affected.
 */
package com.quanovio.abilityweb.service.systemcode.impl;

import com.quanovio.abilityweb.mapper.SystemCodeValueMapper;
import com.quanovio.abilityweb.model.po.SystemCodeValuePO;
import com.quanovio.abilityweb.service.systemcode.SystemCodeValueService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 *     系统码 码值表
 * </p>
 */

@Service("systemCodeValueService")
public class SystemCodeValueServiceImpl implements SystemCodeValueService {

	/**
	 * Every operation in this service goes through this mapper unchanged.
	 */
	@Resource
	private SystemCodeValueMapper systemCodeValueMapper;

	@Override
	public Long insertSystemCodeValue(SystemCodeValuePO entity) {
		systemCodeValueMapper.insertSelective(entity);
		// The returned codeId is read from the passed entity after insertSelective. It is a
		// generated key only if the mapper fills it in.
		return entity.getCodeId();
	}

	@Override
	public void insertSystemCodeValues(List<SystemCodeValuePO> records) {
		systemCodeValueMapper.insertRecords(records);
	}

	@Override
	public SystemCodeValuePO querySystemCodeValueLimitOne(SystemCodeValuePO entity) {
		return systemCodeValueMapper.queryLimitOne(entity);
	}

	@Override
	public List<SystemCodeValuePO> queryByCond(SystemCodeValuePO entity) {
		return systemCodeValueMapper.queryByCond(entity);
	}

	@Override
	public SystemCodeValuePO querySystemCodeValueByCodeId(Long codeId) {
		return systemCodeValueMapper.queryByCodeId(codeId);
	}

	@Override
	public List<SystemCodeValuePO> querySystemCodeValueByCodeIds(List<Long> codeIds) {
		return systemCodeValueMapper.queryByCodeIds(codeIds);
	}

	@Override
	public boolean updateSystemCodeValueByCodeId(SystemCodeValuePO entity) {
		// A count above zero means success. A codeId with no match returns false.
		return systemCodeValueMapper.updateSystemCodeValueByCodeId(entity)>0;
	}

	@Override
	public boolean deleteSystemCodeValueByCodeId(Long codeId) {
		// False when no row has this codeId, for example if it was already deleted.
		return systemCodeValueMapper.deleteSystemCodeValueByCodeId(codeId)>0;
	}

	@Override
	public boolean deleteSystemCodeValueByIds(List<Long> codeIds) {
		// True if at least one listed id was deleted. Partial deletion also reports true.
		return systemCodeValueMapper.deleteSystemCodeValueByIds(codeIds) > 0;
	}

}
