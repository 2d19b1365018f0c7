/*
 * Names the script tags method, param and valuation; each constant exposes its lowercase tag text
 * through getCode.
 */
package com.quanovio.plugin.model.baseEnum;

/**
 * 接口平台脚本的标签
 */
public enum BaseTags {

    TAG_METHOD("method"),
    TAG_PARAM("param"),
    TAG_VALUATION("valuation");

    private final String code;

    BaseTags(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
