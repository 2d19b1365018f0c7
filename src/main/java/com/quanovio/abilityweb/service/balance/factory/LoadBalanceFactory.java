/*
 * Loads every LoadBalance implementation once through ServiceLoader when the class loads, and
 * hands out one shared instance per algorithm name, so any per-instance state lasts across calls.
 */
package com.quanovio.abilityweb.service.balance.factory;

import com.quanovio.abilitycommon.enums.LoadBalanceEnum;
import com.quanovio.abilityweb.service.balance.LoadBalance;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * 负载均衡算法工厂：每种算法一个实例（SPI: META-INF/services），轮询的序号因此得以保持
 */
public final class LoadBalanceFactory {

    private static final Map<String, LoadBalance> LOAD_BALANCE_MAP = new HashMap<>();

    static {
        for (LoadBalance loadBalance : ServiceLoader.load(LoadBalance.class, LoadBalanceFactory.class.getClassLoader())) {
            // If two providers report the same algorithm name, the one loaded later replaces the
            // earlier one.
            LOAD_BALANCE_MAP.put(loadBalance.algorithm(), loadBalance);
        }
    }

    private LoadBalanceFactory() {
    }

    public static LoadBalance of(LoadBalanceEnum loadBalanceEnum) {
        // Returns null when no provider registered that name.
        return LOAD_BALANCE_MAP.get(loadBalanceEnum.getName());
    }
}
