/*
 * Maps a configured token-call protocol, given either as a label or as a number, to one of four
 * constants.
 */
package com.quanovio.abilityweb.enums;

/**
 * 获取token接口的调用协议：值为偶数时请求体为json，奇数时为form表单
 */
public enum CallProtocolEnum {
    HTTP_JSON(0, "http_json"),
    HTTP_FORM(1, "http_form"),
    HTTPS_JSON(2, "https_json"),
    HTTPS_FORM(3, "https_form");

    private final Integer value;
    private final String label;

    CallProtocolEnum(final Integer value, final String label) {
        this.value = value;
        this.label = label;
    }

    /**
     * 按标签（不区分大小写）或值匹配，未匹配或为空时默认 HTTP_JSON
     */
    public static CallProtocolEnum getEumByCode(String code) {
        // Labels match without regard to case, but numbers must match as exact text, so "2" or
        // "HTTPS_JSON" yields HTTPS_JSON, while " 2" or null falls back to HTTP_JSON.
        for (CallProtocolEnum type : values()) {
            if (type.label.equalsIgnoreCase(code) || String.valueOf(type.value).equals(code)) {
                return type;
            }
        }
        return HTTP_JSON;
    }

    public Integer getValue() {
        return value;
    }
}
