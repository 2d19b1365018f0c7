package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 应用
 */
@Data
public class AppPO  implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 应用ID
     */
    private Long appId;

    /**
     * 应用归属用户ID
     */
    private Long hirerId;

    /**
     * 应用名称
     */
    private String appName;

    /**
     * 应用编码，用于用户维护
     */
    private String appCode;

    /**
     * 是否参与
     * 0、不参与
     * 1、参与
     */
    private Integer attendStatus;


    /**
     * 是否提供者,0 否 1 是
     */
    private Integer isProvider;
}
