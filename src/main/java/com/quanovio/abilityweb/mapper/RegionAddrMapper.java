package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilitycommon.model.bo.RegionAddrBO;
import com.quanovio.abilityweb.model.po.RegionAddrPO;

/**
 * 域地址(region_addr)表数据库访问层
 */
public interface RegionAddrMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<RegionAddrPO> records);

    /**
     * 按域地址ID批量删除
     */
    int deleteRegionAddrByIds(@Param("keys") List<Long> regionAddrIds);

    /**
     * 按非空字段条件查询（条件为空时查全部）
     */
    List<RegionAddrBO> queryByCond(RegionAddrPO condition);

    /**
     * 按域地址ID修改非空字段
     */
    int updateRegionAddrByRegionAddrId(RegionAddrPO record);
}
