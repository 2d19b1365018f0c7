/*
 * Serializable listing-callback object carrying a trace ID, a deploy status code and a cluster ID,
 * with Lombok-generated accessors.
 */
package com.quanovio.abilityweb.model.bo;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

/**
 * 描述：上架的回调对象
 */
@Data
@ToString
public class DeployCallBackBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String traceId;

    private Integer deployStatus;

    private Long clusterId;

}
