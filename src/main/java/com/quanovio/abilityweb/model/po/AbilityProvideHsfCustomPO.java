/*
 * Serializable per-ability HSF call settings, with the same fields as the Dubbo variant except the
 * registry address; the mapper fetches only the first matching row.
 */
package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力 hsf 调用配置
 */
@Data
public class AbilityProvideHsfCustomPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 能力ID
     */
    private Long abilityId;

    /**
     * 接口名
     */
    private String interfaceName;

    /**
     * 方法名
     */
    private String methodName;

    /**
     * 分组
     */
    private String groupName;

    /**
     * 版本
     */
    private String version;

    /**
     * 超时时间
     */
    private Integer timeout;
}
