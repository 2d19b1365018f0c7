/*
 * Answers whether an ability has a successful deployment in a region by asking the mapper for one
 * row with that ability id, that region id and the DEPLOY_SUCC status.
 */
package com.quanovio.abilityweb.api;

import com.quanovio.abilitycommon.api.PluginApi;
import com.quanovio.abilitycommon.constant.Constants;
import com.quanovio.abilityweb.mapper.AbilityProvideDeployMapper;
import com.quanovio.abilityweb.model.po.AbilityProvideDeployPO;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class PluginApiImpl implements PluginApi {

    @Resource
    AbilityProvideDeployMapper abilityProvideDeployMapper;

    @Override
    public boolean checkRegionDeploy(Long abilityId,Long regionId) {

        AbilityProvideDeployPO po = new AbilityProvideDeployPO();
        po.setAbilityId(abilityId);
        po.setRegionId(regionId);
        po.setDeployStatus(Constants.deployStatus.DEPLOY_SUCC);
        // The probe object is replaced by the query result; a null or empty result means no such
        // deployment, hence false.
        po = abilityProvideDeployMapper.queryLimitOne(po);
        //未部署
        if(ObjectUtils.isEmpty(po)){
            return false;
        }
        //已部署
        return true;
    }
}
