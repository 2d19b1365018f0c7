/*
 * Serializable deployment message naming an ability by id, ename and version, listing the target
 * clusters, and saying whether to publish (1) or withdraw (0).
 */
package com.quanovio.abilitycommon.model.bo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 能力发布/取消发布消息
 */
@Data
public class SyncServiceBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long abilityId;

    private Long hirerId;

    private String traceId;

    private String abilityEname;

    private String abilityVersion;

    private List<Long> clusterIds;

    /** 0取消发布 1发布 */
    private Integer deployType;
}
