/*
 * Envelope for publish/subscribe messages between admin and web nodes, holding a type code, sender
 * details and optional payloads. syncDataMap keys are cluster ids as Strings, so convert a Long id
 * first, for example with String.valueOf(3L).
 */
package com.quanovio.abilitycommon.model.bo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import com.quanovio.atp.base.model.TokenRefreshBo;

import lombok.Data;

/**
 * admin与web之间的发布订阅消息
 */
@Data
public class RedisSyncDataBo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 消息类型：SYNC_DATA、DEPLOY_SERVICE、PROCESSED、HEARTBEAT ... */
    private String code;

    /** 发送节点名 */
    private String name;

    private String msg;

    /** 收到的原始消息 */
    private String receiveMsg;

    private Boolean success;

    private NodeBO nodeBo;

    private String nodeIp;

    private String port;

    private Long clusterId;

    private String clusterEname;

    private ModifyStatusBO modifyStatusBO;

    private SyncServiceBO syncServiceBO;

    private NodeDataBO dataBO;

    /** 集群id -> 同步数据（json） */
    private Map<String, List<String>> syncDataMap;

    private TokenRefreshBo tokenRefreshBo;
}
