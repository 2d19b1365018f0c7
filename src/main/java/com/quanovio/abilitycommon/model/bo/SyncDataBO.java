/*
 * Serializable identifier for one item to request from admin: cluster, tenant, two-level category,
 * primary id and trace id.
 */
package com.quanovio.abilitycommon.model.bo;

import java.io.Serializable;

import lombok.Data;

/**
 * 向admin请求同步的数据项
 */
@Data
public class SyncDataBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long clusterId;

    private Long hirerId;

    /** 一级分类 */
    private String firstLevel;

    /** 二级分类 */
    private String secondLevel;

    private Long primaryId;

    private String traceId;
}
