/*
 * Serializable holder for one node of a multi-version application: its IDs, name and code, node
 * type, address policy, calling protocol and authentication settings, proxy flag, environment
 * status, and certificate and trust-keystore values. Lombok's @Data generates the getters,
 * setters, equals and hashCode, and @ToString generates toString.
 */
package com.quanovio.abilityweb.model.bo;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

/**
 * 多版本版本信息对象
 */
@ToString
@Data
public class ComplexRegionBO implements Serializable {

    /**
     * Java compares this ID when deserializing and rejects a stream written with a different
     * value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 多版本节点ID
     */
    private Long regionId;
    /**
     * 多版本节点名称
     */
    private String regionName;
    /**
     * 多版本节点编码
     */
    private String regionCode;
    /**
     * 应用ID
     */
    private Long appId;

    /**
     * 节点类型
     */
    private Integer regionType;

    /**
     * 地址策略
     */
    private Integer haddrPolicy;
    /**
     * 调用协议
     */
    private String protocol;

    /**
     * 调用协议类型
     */
    private Integer callProtocol;

    /**
     * 调用认证
     */
    private Integer callAuthenticate;

    /**
     * 是否使用代理
     */
    private Integer isCallingAgent;
    /**
     * 环境
     */
    private Integer attendStatus;

    /**
     * 证书
     */
    private String certificate;

    /**
     * 证书密码
     */
    private String cerKeypass;

    /**
     * 信任证书库
     */
    private String trustKeystore;

    /**
     * 信任证书库密码
     */
    private String trustKeystoreKeypass;




}
