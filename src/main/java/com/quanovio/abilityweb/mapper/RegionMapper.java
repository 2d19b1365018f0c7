package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilitycommon.model.bo.RegionBO;
import com.quanovio.abilityweb.model.po.RegionPO;

/**
 * 域(region)表数据库访问层
 */
public interface RegionMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<RegionPO> records);

    /**
     * 按域ID批量删除
     */
    int deleteRegionByIds(@Param("keys") List<Long> regionIds);

    /**
     * 按域ID批量查询
     */
    List<RegionBO> queryByRegionIds(@Param("keys") List<Long> regionIds);

    /**
     * 按非空字段条件查询第一条
     */
    RegionBO queryLimitOne(RegionPO condition);

    /**
     * 按域ID修改非空字段
     */
    int updateRegionByRegionId(RegionPO record);
}
