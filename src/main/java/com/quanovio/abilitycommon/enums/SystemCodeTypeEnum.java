/*
 * Lists dictionary type codes; its single constant names the congestion threshold type, and that
 * code string equals the constant's own name.
 */
package com.quanovio.abilitycommon.enums;

/**
 * 数据字典类型（system_code_type.type_code）
 */
public enum SystemCodeTypeEnum {
    /** 节点拥塞阈值 */
    CONGEST_THRESHOLD("CONGEST_THRESHOLD");

    private final String code;

    SystemCodeTypeEnum(final String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
