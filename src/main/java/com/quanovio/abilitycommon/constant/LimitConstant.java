package com.quanovio.abilitycommon.constant;

/**
 * 限流开关常量（rate_limiter_ability.single_limit / global_limit，忽略大小写比较）
 */
public class LimitConstant {

    /** 单实例（JVM内）限流开启 */
    public static final String SINGLE_LIMIT_ON = "on";

    /** 全局（redis）限流开启 */
    public static final String GLOBAL_LIMIT_ON = "on";
}
