/*
 * Serializable holder linking a region id to certificate and trust keystore strings and their key
 * passwords; Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package com.quanovio.abilityweb.model.po;

import lombok.Data;

import java.io.Serializable;

@Data
public class RegionCertificatePO implements Serializable{

    private static final long serialVersionUID = 1L;

    private Long regionCertificateId;

    private Long regionId;

    private String certificate;

    private String cerKeypass;

    private String trustKeystore;

    private String trustKeystoreKeypass;

}
