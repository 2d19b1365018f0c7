/*
 * Serializable credential record returned by AppApi lookups, holding the app's id, its code and
 * two secret strings.
 */
package com.quanovio.abilitycommon.model.bo;

import java.io.Serializable;

import lombok.Data;

/**
 * 应用密钥
 */
@Data
public class AppSecretBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long appId;

    private String appCode;

    private String appSecret;

    private String publicSecrets;
}
