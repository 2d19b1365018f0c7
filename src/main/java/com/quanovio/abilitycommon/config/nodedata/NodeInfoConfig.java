/*
 * Holds this node's cluster, tenant and address settings bound from node.* properties. The port
 * comes from server.port with a default of 8080, and a blank IP is filled from the local host the
 * first time it is read.
 */
package com.quanovio.abilitycommon.config.nodedata;

import java.net.InetAddress;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 本节点信息（node.*）
 */
@Slf4j
@Data
@Component
@ConfigurationProperties(prefix = "node")
public class NodeInfoConfig {

    /** 所属集群id */
    private Long clusterId;

    /** 所属租户id */
    private Long hireId;

    /** 所属集群英文名 */
    private String clusterEname;

    /** 本节点ip，未配置时取本机地址 */
    private String nodeIp;

    /** 本节点端口，即服务端口 */
    @Value("${server.port:8080}")
    private String port;

    public String getNodeIp() {
        // A blank value is resolved once and stored back into the field, so later calls reuse it
        // without another lookup.
        if (!StringUtils.hasText(nodeIp)) {
            nodeIp = localAddress();
        }
        return nodeIp;
    }

    /**
     * 本机地址
     */
    private static String localAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            log.warn("获取本机地址失败，使用127.0.0.1：{}", e.getMessage());
            // Returned rather than rethrown, so startup goes on even when the host name cannot be
            // resolved.
            return "127.0.0.1";
        }
    }
}
