/*
 * Strategy contract: pick one address from a candidate list and name the algorithm used.
 */
package com.quanovio.abilityweb.service.balance;

import com.quanovio.abilitycommon.model.bo.RegionAddrBO;

import java.util.List;

public interface LoadBalance {

    RegionAddrBO select(final List<RegionAddrBO> upstreamList);

    String algorithm();
}
