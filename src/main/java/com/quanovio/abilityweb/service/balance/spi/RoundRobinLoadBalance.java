/*
 * Cycles through addresses using a counter per key, built from the first address's ip:port, so
 * lists that start with the same address share one sequence. Each call takes the counter,
 * increments it, and reduces the taken value modulo the list size: with three addresses and
 * counter values 4, 5, 6, 7, the picks are indexes 1, 2, 0, 1.
 */
package com.quanovio.abilityweb.service.balance.spi;

import com.quanovio.abilitycommon.enums.LoadBalanceEnum;
import com.quanovio.abilitycommon.model.bo.RegionAddrBO;
import com.quanovio.abilityweb.service.balance.LoadBalance;
import com.quanovio.abilityweb.util.AtomicPositiveInteger;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class RoundRobinLoadBalance implements LoadBalance {

    private final ConcurrentMap<String, AtomicPositiveInteger> sequences = new ConcurrentHashMap<>();

    @Override
    public RegionAddrBO select(final List<RegionAddrBO> upstreamList) {
        if (upstreamList.size() == 1) {
            return upstreamList.get(0);
        }
        // 以列表首个地址的 ip:port 作为轮询序号的 key
        RegionAddrBO regionAddrPO = upstreamList.get(0);
        String key = String.join(":", regionAddrPO.getIp(), regionAddrPO.getPort());
        int length = upstreamList.size();
        AtomicPositiveInteger sequence = sequences.get(key);
        if (sequence == null) {
            // Re-reading after putIfAbsent makes concurrent first callers use whichever counter
            // was stored first.
            sequences.putIfAbsent(key, new AtomicPositiveInteger());
            sequence = sequences.get(key);
        }
        return upstreamList.get(sequence.getAndIncrement() % length);
    }

    @Override
    public String algorithm() {
        return LoadBalanceEnum.ROUND_ROBIN.getName();
    }

}
