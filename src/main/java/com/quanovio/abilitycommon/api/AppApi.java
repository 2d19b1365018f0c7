/*
 * Looks up an application's secret record within a cluster, either by numeric app id or by app
 * code.
 */
package com.quanovio.abilitycommon.api;

import com.quanovio.abilitycommon.model.bo.AppSecretBO;

/**
 * 应用密钥查询
 */
public interface AppApi {

    AppSecretBO selectByAppIdandClusterId(Long appId, Long clusterId);

    AppSecretBO selectByAppCodeandClusterId(String appCode, Long clusterId);
}
