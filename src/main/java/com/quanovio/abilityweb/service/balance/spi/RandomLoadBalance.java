/*
 * Picks a uniformly random address using one shared SecureRandom; a single-element list returns
 * its only element without drawing. An empty list makes nextInt(0) throw, so callers must pass at
 * least one address.
 */
package com.quanovio.abilityweb.service.balance.spi;

import com.quanovio.abilitycommon.enums.LoadBalanceEnum;
import com.quanovio.abilitycommon.model.bo.RegionAddrBO;
import com.quanovio.abilityweb.service.balance.LoadBalance;

import java.security.SecureRandom;
import java.util.List;

public class RandomLoadBalance implements LoadBalance {

    private static final SecureRandom SEC_RANDOM = new SecureRandom();

    @Override
    public RegionAddrBO select(final List<RegionAddrBO> upstreamList) {
        if (upstreamList.size() == 1) {
            return upstreamList.get(0);
        }
        int length = upstreamList.size();
        return upstreamList.get(SEC_RANDOM.nextInt(length));
    }

    @Override
    public String algorithm() {
        return LoadBalanceEnum.RANDOM.getName();
    }

}
