/*
 * Checks that an ability's provider side can take a request and records the region to route to. It
 * loads the ability's deployments and requires the app of the first deployment to have attend
 * status 1. It then loads the regions of all deployments, takes the first one of type 0, and
 * requires that region's attend status to be 1 as well. Each failed check throws an
 * AbilityException with its own code; on success the region is put on the message header for later
 * address selection.
 */
package com.quanovio.abilityweb.service.check.hpaty.impl;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.RegionBO;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilityweb.mapper.AbilityProvideDeployMapper;
import com.quanovio.abilityweb.mapper.AppMapper;
import com.quanovio.abilityweb.mapper.RegionMapper;
import com.quanovio.abilityweb.model.po.AbilityProvideDeployPO;
import com.quanovio.abilityweb.model.po.AppPO;
import com.quanovio.abilityweb.service.check.hpaty.HpatyCheckService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class HpatyCheckServiceImpl implements HpatyCheckService {

    private static Logger logger = LogManager.getLogger(HpatyCheckServiceImpl.class);

    @Resource
    AbilityProvideDeployMapper abilityProvideDeployMapper;
    @Resource
    RegionMapper regionMapper;
    @Resource
    AppMapper appMapper;

    @Resource
    NodeInfoConfig nodeInfo;

    @Override
    public void doHpatyCheck(final MsgContext msgContext) {
        EsbAbility esbAbility = msgContext.getEsbAbility();
        AbilityProvideDeployPO abilityProvideDeployPO = new AbilityProvideDeployPO();
        abilityProvideDeployPO.setAbilityId(esbAbility.getAbilityId());

        List<AbilityProvideDeployPO> pos = abilityProvideDeployMapper.queryByCond(abilityProvideDeployPO);
        if (CollectionUtils.isEmpty(pos)) {
            throw new AbilityException(CodeMsg.E_SVC_NO_HREGION_DEPLOYED);
        }

        // Only the first deployment's app is checked.
        AppPO appPO = appMapper.queryByAppId(pos.get(0).getAppId());
        if (appPO.getAttendStatus().intValue() != 1){
            throw new AbilityException(CodeMsg.E_HPARTY_NOT_SIGN_IN);
        }

        // 取部署域中第一个类型为 0 的域
        List<Long> ids = pos.stream().map(po -> po.getRegionId()).collect(Collectors.toList());
        // Example: deployments in regions 5 and 7, where region 5 has type 1 and region 7 has type
        // 0 with attend status 1, select region 7; among several type-0 regions, the pick follows
        // the order the mapper returns.
        List<RegionBO> regions = regionMapper.queryByRegionIds(ids);
        Optional<RegionBO> firstRegionPO = regions.stream().filter(po -> po.getRegionType().intValue() == 0).findFirst();
        if (!firstRegionPO.isPresent()) {
            throw new AbilityException(CodeMsg.E_HREGION_NO_USED);
        }
        RegionBO regionBO = firstRegionPO.get();
        if (regionBO.getAttendStatus().intValue() != 1) {
            throw new AbilityException(CodeMsg.E_HREGION_SIGN_OUT);
        }

        // Later address selection reads this region's id and address policy from the header.
        msgContext.getSelfDefHeader().setRegionBO(regionBO);
    }

}
