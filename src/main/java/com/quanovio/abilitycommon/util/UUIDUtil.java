/*
 * Produces random identifiers as 32 hex characters by stripping the dashes from a standard UUID.
 */
package com.quanovio.abilitycommon.util;

import java.util.UUID;

/**
 * UUID工具
 */
public class UUIDUtil {

    private UUIDUtil() {
    }

    /**
     * 32位无横线UUID
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
