/*
 * Row holding an application's code within a cluster, its shared secret, and the key material used
 * to sign and verify signatures.
 */
package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 应用密钥
 */
@Data
public class AppSecretPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 应用ID
     */
    private Long appId;

    /**
     * 集群ID
     */
    private Long clusterId;

    /**
     * 应用编码
     */
    private String appCode;

    /**
     * 应用密钥
     */
    private String appSecret;

    /**
     * 公钥串
     */
    private String publicSecrets;

    /**
     * 签名私钥
     */
    private String privateKey;

    /**
     * 验签公钥
     */
    private String publicKey;
}
