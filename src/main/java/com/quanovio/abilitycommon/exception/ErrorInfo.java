/*
 * Static cache of response code rows keyed by rspName. CodeMsg's no-argument constructor reads it
 * to refresh its constants.
 */
package com.quanovio.abilitycommon.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * rsp_code 表缓存，key 为 rspName
 */
public class ErrorInfo {

    public static final Map<String, RspCode> RESULT_MASSAGE_MAP = new HashMap<>();

    public static void removeAll() {
        RESULT_MASSAGE_MAP.clear();
    }
}
