/*
 * Serializable bean holding one application's ids, name and code plus two 0/1 status flags; Lombok
 * generates its accessors, equals and hashCode.
 */
package com.quanovio.abilitycommon.model.bo;

import java.io.Serializable;

import lombok.Data;

/**
 * 应用（调用方/提供方）
 */
@Data
public class AppBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long appId;

    private Long hirerId;

    private String appName;

    private String appCode;

    /** 是否参与 0不参与 1参与 */
    private Integer attendStatus;

    /** 是否提供者 0否 1是 */
    private Integer isProvider;
}
