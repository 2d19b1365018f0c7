/*
 * MD5 hex digests of the UTF-8 bytes of a string; sign is the same digest with no key involved.
 */
package com.quanovio.abilitycommon.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5工具（UTF-8，32位小写十六进制）
 */
public class MD5Util {

    private MD5Util() {
    }

    public static String md5(String text) {
        return DigestUtils.md5Hex(text);
    }

    /**
     * 签名：md5摘要
     */
    public static String sign(String text) {
        return md5(text);
    }
}
