/*
 * Contract for routing a message to a region address: one method lists the region's candidate
 * addresses, and the other picks one and records it in the message context.
 */
package com.quanovio.abilityweb.service.balance;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.RegionAddrBO;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;

import java.util.List;

public interface LoadBalanceService {

    /**
     * 路由选址
     */
    void getRegionAddr(final MsgContext msgContext) throws AbilityException;

    /**
     * 获取域下地址列表
     */
    List<RegionAddrBO> queryRegionAddrList(final MsgContext msgContext) throws AbilityException;

}
