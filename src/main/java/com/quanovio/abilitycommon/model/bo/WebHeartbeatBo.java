/*
 * Serializable web node heartbeat built through Lombok's builder, carrying the node name, time
 * strings and a nested sync message.
 */
package com.quanovio.abilitycommon.model.bo;

import java.io.Serializable;

import lombok.Builder;
import lombok.Data;

/**
 * web节点心跳
 */
@Data
@Builder
public class WebHeartbeatBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String time;

    private String expired;

    private RedisSyncDataBo redisSyncDataBo;
}
