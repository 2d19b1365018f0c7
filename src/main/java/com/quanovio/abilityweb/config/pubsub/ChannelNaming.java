package com.quanovio.abilityweb.config.pubsub;

/**
 * 发布订阅通道/主题/标签命名，web节点与管理台两端一致
 */
public final class ChannelNaming {

    private ChannelNaming() {
    }

    /**
     * 逐字符把 [A-Za-z0-9_-] 以外的字符换成 "_"（null 返回 null），故 get(a + "_" + b) 等于 get(a) + "_" + get(b)
     */
    public static String get(String name) {
        return name == null ? null : name.replaceAll("[^A-Za-z0-9_\\-]", "_");
    }
}
