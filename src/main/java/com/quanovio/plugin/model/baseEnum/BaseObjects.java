/*
 * Maps the type names used in scripts to enum constants; getByCode does a case-sensitive linear
 * search and returns null for any code without an exact match, including null, so "jsonobject"
 * matches nothing.
 */
package com.quanovio.plugin.model.baseEnum;

/**
 * 接口平台脚本的值类型
 */
public enum BaseObjects {

    OBJECT_STRING("String"),
    OBJECT_JSONOBJECT("JSONObject"),
    OBJECT_JSONARRAY("JSONArray");

    private final String code;

    BaseObjects(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static BaseObjects getByCode(String code) {
        for (BaseObjects object : values()) {
            if (object.code.equals(code)) {
                return object;
            }
        }
        return null;
    }
}
