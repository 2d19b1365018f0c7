/*
 * Names three keys, token, type and appkey, each given as a lowercase string by getCode.
 */
package com.quanovio.abilityweb.enums;

public enum AppendEnum {
    TOKEN("token"),
    TYPE("type"),
    APPKEY("appkey");

    private final String code;

    AppendEnum(final String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
