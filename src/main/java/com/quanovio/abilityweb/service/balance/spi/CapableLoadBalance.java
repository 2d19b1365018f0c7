/*
 * Picks an upstream address by the capacity strategy, which here returns the first entry of the
 * given list, and reports its algorithm name from LoadBalanceEnum.CAPABLE.
 */
package com.quanovio.abilityweb.service.balance.spi;

import com.quanovio.abilitycommon.enums.LoadBalanceEnum;
import com.quanovio.abilitycommon.model.bo.RegionAddrBO;
import com.quanovio.abilityweb.service.balance.LoadBalance;

import java.util.List;

/**
 * 按容量选址, 当前返回列表中的第一个地址
 */
public class CapableLoadBalance implements LoadBalance {

    private static final long LAST_ID = -9999L;

    @Override
    public RegionAddrBO select(final List<RegionAddrBO> upstreamList) {
        if (upstreamList.size() == 1) {
            return upstreamList.get(0);
        }

        // 临时变量
        RegionAddrBO regionAddrPO = null;


        // An empty list skips this loop, so null is returned; otherwise the first pass takes
        // element 0 and breaks, so a list of three yields its first entry.
        for (int i = 0; i < upstreamList.size(); i++) {
            regionAddrPO = upstreamList.get(0);
            break;
        }

        return regionAddrPO;
    }

    @Override
    public String algorithm() {
        return LoadBalanceEnum.CAPABLE.getName();
    }
}
