/*
 * Serializable holder for one region address: its own id, its region id, address type, capacity,
 * IP and port as text, and an attend status.
 */
package com.quanovio.abilityweb.model.po;

import lombok.Data;

import java.io.Serializable;

@Data
public class RegionAddrPO implements Serializable{

    private static final long serialVersionUID = 1L;

    private Long regionAddrId;

    private Long regionId;

    private Integer addrType;

    private Integer capacity;

    private String ip;

    private String port;

    private Integer attendStatus;
}
