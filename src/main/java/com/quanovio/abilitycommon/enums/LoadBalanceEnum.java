/*
 * Maps a region's address policy code to the name of a load-balancing strategy, with random as the
 * default.
 */
package com.quanovio.abilitycommon.enums;

/**
 * 负载均衡策略，code 对应 region.haddr_policy，name 对应 LoadBalance.algorithm()
 */
public enum LoadBalanceEnum {
    RANDOM(0, "random"),
    ROUND_ROBIN(1, "roundRobin"),
    CAPABLE(2, "capable");

    private final Integer code;
    private final String name;

    LoadBalanceEnum(final Integer code, final String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * 按地址策略取负载均衡方式，为空或未知时随机
     */
    public static LoadBalanceEnum getLoadBalanceByCode(Integer code) {
        for (LoadBalanceEnum loadBalance : values()) {
            // Calling equals on the constant's non-null code means a null argument matches
            // nothing; for example, both null and 7 fall through to RANDOM.
            if (loadBalance.code.equals(code)) {
                return loadBalance;
            }
        }
        return RANDOM;
    }
}
