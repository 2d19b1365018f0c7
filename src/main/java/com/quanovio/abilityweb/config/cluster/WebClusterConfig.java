package com.quanovio.abilityweb.config.cluster;

import lombok.Data;

import org.springframework.stereotype.Component;

/**
 * 本web节点在集群中的信息
 */
@Data
@Component
public class WebClusterConfig {

    /** 本节点名称（心跳key、订阅通道），由 InitWebClusterConfig 生成 */
    private String name;

    /** 当前管理台主节点名称，由心跳更新 */
    private String adminMasterName;
}
