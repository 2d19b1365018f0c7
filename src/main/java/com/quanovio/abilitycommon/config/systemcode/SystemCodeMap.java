/*
 * JVM-wide cache of dictionary types keyed by type code, where each type holds its values by
 * dictionary code. Callers fill the cache through the live map returned by the getter and empty it
 * with removeAll.
 */
package com.quanovio.abilitycommon.config.systemcode;

import com.quanovio.abilitycommon.model.bo.system.SystemCodeType;
import com.quanovio.abilitycommon.model.bo.system.SystemCodeValue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 系统字典缓存：typeCode -> 字典类型（含 dicCode -> 字典值）
 */
public abstract class SystemCodeMap {

    private static final Map<String, SystemCodeType> SYSTEM_CODE_MAP = new ConcurrentHashMap<>();

    public static Map<String, SystemCodeType> getSystemCodeMap() {
        return SYSTEM_CODE_MAP;
    }

    public static void removeAll() {
        SYSTEM_CODE_MAP.clear();
    }

    /**
     * 取字典值，类型或值不存在时返回null
     */
    public static SystemCodeValue getSystemCode(String typeCode, String dicCode) {
        SystemCodeType systemCodeType = SYSTEM_CODE_MAP.get(typeCode);
        // Returns null for a missing type and also for a missing value under a type that is
        // present.
        return systemCodeType == null ? null : systemCodeType.getSystemCodeValueMap().get(dicCode);
    }
}
