package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.RegionCertificatePO;

/**
 * 域证书(region_certificate)表数据库访问层
 */
public interface RegionCertificateMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<RegionCertificatePO> records);

    /**
     * 按证书ID批量删除
     */
    int deleteRegionCertificateByIds(@Param("keys") List<Long> regionCertificateIds);

    /**
     * 按域ID查询
     */
    RegionCertificatePO queryByRegionId(@Param("regionId") Long regionId);
}
