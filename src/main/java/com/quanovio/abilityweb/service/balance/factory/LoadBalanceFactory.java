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
            LOAD_BALANCE_MAP.putIfAbsent(loadBalance.algorithm(), loadBalance);
        }
    }

    private LoadBalanceFactory() {
    }

    /**
     * 取算法实例，未指定或未找到时用随机
     */
    public static LoadBalance of(LoadBalanceEnum loadBalanceEnum) {
        LoadBalance loadBalance = null;
        if (loadBalanceEnum != null) {
            loadBalance = LOAD_BALANCE_MAP.get(loadBalanceEnum.getName());
        }
        return loadBalance != null ? loadBalance : LOAD_BALANCE_MAP.get(LoadBalanceEnum.RANDOM.getName());
    }
}
