/*
 * Serializable snapshot of one web node: its cluster, address, port, congestion status and
 * resource usage percentage.
 */
package com.quanovio.abilitycommon.model.bo;

import java.io.Serializable;

import lombok.Data;

/**
 * web节点信息
 */
@Data
public class NodeBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long clusterId;

    private String nodeIp;

    private String port;

    /** 拥塞状态 */
    private Integer congestedStatus;

    /** 资源使用率（%） */
    private Integer resUsingRate;
}
