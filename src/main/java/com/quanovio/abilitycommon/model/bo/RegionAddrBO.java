/*
 * Serializable IP and port pair for one region address; the port is stored as a string.
 */
package com.quanovio.abilitycommon.model.bo;

import java.io.Serializable;

import lombok.Data;

/**
 * 分区地址
 */
@Data
public class RegionAddrBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ip;

    private String port;
}
