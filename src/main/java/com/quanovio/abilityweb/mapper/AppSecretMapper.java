package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.AppSecretPO;

/**
 * 应用密钥(app_secret)表数据库访问层
 */
public interface AppSecretMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AppSecretPO> records);

    /**
     * 按应用ID批量删除
     */
    int deleteAppSecretByIds(@Param("keys") List<Long> appIds);

    /**
     * 按应用编码与集群ID查询
     */
    AppSecretPO selectByAppCode(@Param("appCode") String appCode, @Param("clusterId") Long clusterId);

    /**
     * 按应用ID与集群ID查询
     */
    AppSecretPO selectByAppIdandClusterId(@Param("appId") Long appId, @Param("clusterId") Long clusterId);
}
