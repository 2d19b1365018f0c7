/*
 * Each first-level sync category pairs a name with an integer code, which SecondLevelEnum stores
 * as its parent link.
 */
package com.quanovio.abilitycommon.enums;

/**
 * 数据同步第一层级（与管理端约定的名称）
 */
public enum FisrtLevelEnum {
    ABILITY(1, "ability"),
    APP(2, "app"),
    PLUGIN(3, "plugin"),
    SYSTEM_CODE(4, "system");

    private final Integer code;
    private final String name;

    FisrtLevelEnum(final Integer code, final String name) {
        this.code = code;
        this.name = name;
    }

    public Integer getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
