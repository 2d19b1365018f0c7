/*
 * Serializable status-change message naming a tenant, a two-level category, and the primary ids to
 * sign in (status 1) or sign out (any other status).
 */
package com.quanovio.abilitycommon.model.bo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 状态修改（签到/签退）消息
 */
@Data
public class ModifyStatusBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long hirerId;

    /** 一级分类 */
    private String firstLevel;

    /** 二级分类 */
    private String secondLevel;

    private List<Long> primaryIds;

    /** 1签到 其他签退 */
    private Integer status;
}
