/*
 * JVM-wide cache that maps each extension column code to its list of column configs. The getter
 * exposes the live concurrent map for both filling and reading, and removeAll empties it.
 */
package com.quanovio.abilitycommon.config.systemcol;

import com.quanovio.abilitycommon.model.bo.SystemExtColumnBO;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 系统扩展字段缓存：colCode -> 扩展字段
 */
public abstract class SystemColMap {

    private static final Map<String, List<SystemExtColumnBO>> SYSTEM_COL_MAP = new ConcurrentHashMap<>();

    public static Map<String, List<SystemExtColumnBO>> getSystemColMap() {
        return SYSTEM_COL_MAP;
    }

    public static void removeAll() {
        SYSTEM_COL_MAP.clear();
    }
}
