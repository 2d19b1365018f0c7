/*
 * Chooses the target address for a message within the region already recorded on its header.
 * getRegionAddr asks the mapper for that region's addresses whose attend status is 1.
 * setRegionAddr then rejects an empty result, builds the balancing strategy named by the region's
 * address policy, and writes the chosen address back into the header. The region must be on the
 * header before either public method is called; doHpatyCheck is one place that puts it there.
 */
package com.quanovio.abilityweb.service.balance.impl;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.enums.LoadBalanceEnum;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.RegionAddrBO;
import com.quanovio.abilitycommon.model.bo.RegionBO;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.model.bo.system.SelfDefHeader;
import com.quanovio.abilityweb.mapper.RegionAddrMapper;
import com.quanovio.abilityweb.model.po.RegionAddrPO;
import com.quanovio.abilityweb.service.balance.LoadBalance;
import com.quanovio.abilityweb.service.balance.LoadBalanceService;
import com.quanovio.abilityweb.service.balance.factory.LoadBalanceFactory;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class LoadBalanceServiceImpl implements LoadBalanceService {

    @Resource
    RegionAddrMapper regionAddrMapper;

    @Resource
    NodeInfoConfig nodeInfoConfig;

    /**
     * 选址
     * 1. 获取备份地址
     * 2. 选择路由地址
     * 3. 将路由地址存入到 RegionAddrBO 当中, 供请求使用
     */
    @Override
    public void getRegionAddr(MsgContext msgContext) throws AbilityException {
        List<RegionAddrBO> regionAddrPOList = queryRegionAddrList(msgContext);
        // Type 0 stores the pick as the main region address; getRegionAddr never asks for the
        // agent slot.
        setRegionAddr(0, regionAddrPOList, msgContext);
    }

    private void setRegionAddr(int addrType, List<RegionAddrBO> regionAddrPOList, MsgContext msgContext) throws AbilityException {
        // Checked before selection because the strategies index into the list and would fail on an
        // empty one.
        if (CollectionUtils.isEmpty(regionAddrPOList)) {
            throw new AbilityException(CodeMsg.E_HREGION_ADDR_NO_USED);
        }

        SelfDefHeader selfDefHeader = msgContext.getSelfDefHeader();
        RegionBO regionBO = selfDefHeader.getRegionBO();
        LoadBalance loadBalance = LoadBalanceFactory
                .of(LoadBalanceEnum.getLoadBalanceByCode(regionBO.getHaddrPolicy()));

        RegionAddrBO regionAddrBO = loadBalance.select(regionAddrPOList);
        // Any addrType other than 0 or 1 still runs a selection but stores nothing.
        if (addrType == 0) {
            selfDefHeader.setRegionAddrBO(regionAddrBO);
        } else if (addrType == 1) {
            selfDefHeader.setAgentRegionAddrBO(regionAddrBO);
        }
        msgContext.setSelfDefHeader(selfDefHeader);
    }

    /**
     * 查询域下的所有地址
     * 过滤条件: attendStatus 为 on
     */
    @Override
    public List<RegionAddrBO> queryRegionAddrList(final MsgContext msgContext) throws AbilityException {
        RegionBO regionBO = msgContext.getSelfDefHeader().getRegionBO();
        long regionId = regionBO.getRegionId();
        RegionAddrPO regionAddrPO = new RegionAddrPO();
        regionAddrPO.setRegionId(regionId);
        // Only addresses with attend status 1 are returned, so signed-out addresses never become
        // candidates.
        regionAddrPO.setAttendStatus(1);

        return regionAddrMapper.queryByCond(regionAddrPO);
    }

}
