/*
 * Holds one ability's ID with its target SOAP, target URL and WSDL strings as a serializable
 * Lombok bean.
 */
package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString from the four instance fields.
 */
@Data
public class AbilityWsExtPO implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * 能力ID
     */
    private Long abilityId;

    /**
     * target_soap
     */
    private String targetSoap;

    /**
     * target_url
     */
    private String targetUrl;

    /**
     * ability_wsdl
     */
    private String abilityWsdl;
}
