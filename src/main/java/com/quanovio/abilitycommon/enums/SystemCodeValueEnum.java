/*
 * Holds the two dictionary value codes, LOW and MEDIUM, that pick out the congestion thresholds
 * under the congestion threshold type.
 */
package com.quanovio.abilitycommon.enums;

/**
 * 数据字典值（system_code_value.dic_code），dic_value 为资源使用率百分比
 */
public enum SystemCodeValueEnum {
    /** 低拥塞阈值 */
    CONGEST_THRESHOLD_LOW("LOW"),
    /** 中拥塞阈值 */
    CONGEST_THRESHOLD_MEDIUM("MEDIUM");

    private final String code;

    SystemCodeValueEnum(final String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
