/*
 * Fetches an application's credential record through AppSecretMapper, by app id or by app code,
 * each within a cluster, and copies it into an AppSecretBO for AppApi callers. Both lookups return
 * null when no row matches. Otherwise the id is copied only when non-null and each string only
 * when non-empty, leaving the other fields as a fresh AppSecretBO holds them.
 */
package com.quanovio.abilityweb.api;

import com.quanovio.abilitycommon.api.AppApi;
import com.quanovio.abilitycommon.model.bo.AppSecretBO;
import com.quanovio.abilityweb.mapper.AppSecretMapper;
import com.quanovio.abilityweb.model.po.AppSecretPO;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class AppApiImpl implements AppApi {

    @Resource
    AppSecretMapper appSecretMapper;


    @Override
    public AppSecretBO selectByAppIdandClusterId(Long appId, Long clusterId) {
        // appId and clusterId reach the mapper unchecked, so null handling rests with its query.
        AppSecretPO appSecretPO = appSecretMapper.selectByAppIdandClusterId(appId, clusterId);
        if(appSecretPO == null){
            return null;
        }
        AppSecretBO appSecretBO = new AppSecretBO();
        if(appSecretPO.getAppId()!=null) {
            appSecretBO.setAppId(appSecretPO.getAppId());
        }
        // isEmpty skips null and zero-length values, but a whitespace-only string is still copied.
        if(!StringUtils.isEmpty(appSecretPO.getAppCode())) {
            appSecretBO.setAppCode(appSecretPO.getAppCode());
        }
        if(!StringUtils.isEmpty(appSecretPO.getAppSecret()) ) {
            appSecretBO.setAppSecret(appSecretPO.getAppSecret());
        }
        if(!StringUtils.isEmpty(appSecretPO.getPublicSecrets())) {
            appSecretBO.setPublicSecrets(appSecretPO.getPublicSecrets());
        }

        return appSecretBO;
    }

    /**
     * 通过appCode查询密码
     * @param appCode　服务编码
     * @return appSecretBO 返回信息
     */
    @Override
    public AppSecretBO selectByAppCodeandClusterId(String appCode ,Long clusterId){
        // A missing code or cluster id returns null before any query, the same answer callers get
        // when no row matches.
        if (StringUtils.isEmpty(appCode)){
            return null;
        }
        if (clusterId==null){
            return null;
        }
        AppSecretPO appSecretPO = appSecretMapper.selectByAppCode(appCode, clusterId);
        if(appSecretPO == null){
            return null;
        }
        AppSecretBO appSecretBO = new AppSecretBO();

        // These copy rules match the id lookup, so keep both in step when AppSecretBO gains
        // fields.
        if(appSecretPO.getAppId()!=null) {
            appSecretBO.setAppId(appSecretPO.getAppId());
        }
        if(!StringUtils.isEmpty(appSecretPO.getAppCode())) {
            appSecretBO.setAppCode(appSecretPO.getAppCode());
        }
        if(!StringUtils.isEmpty(appSecretPO.getAppSecret()) ) {
            appSecretBO.setAppSecret(appSecretPO.getAppSecret());
        }
        if(!StringUtils.isEmpty(appSecretPO.getPublicSecrets())) {
            appSecretBO.setPublicSecrets(appSecretPO.getPublicSecrets());
        }
        return appSecretBO;
    }
}
