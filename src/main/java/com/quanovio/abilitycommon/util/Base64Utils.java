/*
 * Decodes base64 text with the MIME decoder, which skips line breaks and any other characters
 * outside the base64 alphabet.
 */
package com.quanovio.abilitycommon.util;

import java.util.Base64;

/**
 * base64工具（证书、信任库等以base64字符串保存）
 */
public class Base64Utils {

    private Base64Utils() {
    }

    /**
     * base64字符串解码，允许带换行
     */
    public static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }
}
