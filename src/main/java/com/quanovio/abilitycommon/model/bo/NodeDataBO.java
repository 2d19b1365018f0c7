/*
 * Serializable sync notice sent through the API to a tenant's clusters, listing sync items; a flag
 * of "all" requests a full sync.
 */
package com.quanovio.abilitycommon.model.bo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * api方式的数据同步通知
 */
@Data
public class NodeDataBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> clusterIds;

    private Long hirerId;

    private String traceId;

    /** all：全量 其他：增量 */
    private String flag;

    private List<SyncDataBO> syncBOs;
}
