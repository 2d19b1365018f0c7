/*
 * Serializable region settings: identity, a load-balancing policy code, and integer codes for call
 * protocol, certificate authentication, trust-all certificates and attendance status.
 */
package com.quanovio.abilitycommon.model.bo;

import java.io.Serializable;

import lombok.Data;

/**
 * 分区
 */
@Data
public class RegionBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long regionId;

    private String regionCode;

    private Integer regionType;

    /** 负载均衡策略 */
    private Integer haddrPolicy;

    private Integer callProtocol;

    private Integer callAuthenticate;

    private Integer trustAllCertificate;

    private Integer attendStatus;
}
