/*
 * Serializable record of one region's name, code, owning app id and call settings; Lombok @Data
 * generates accessors, equals, hashCode and toString.
 */
package com.quanovio.abilityweb.model.po;

import lombok.Data;

import java.io.Serializable;

@Data
public class RegionPO implements Serializable{

    private static final long serialVersionUID = 1L;

    private Long regionId;

    private String regionName;

    private String regionCode;

    private Long appId;

    /**
     * Wrapper types let each numeric field stay null when unset.
     */
    private Integer regionType;

    private Integer haddrPolicy;

    private String protocol;

    private Integer callProtocol;

    private Integer callAuthenticate;

    private Integer trustAllCertificate;

    private Integer isCallingAgent;

    private Integer attendStatus;


}
