/*
 * Cached token entry with everything needed to fetch and attach a token: client credentials, the
 * token endpoint, where the token is placed, the request body format, and extra parameters.
 */
package com.quanovio.atp.base.model;

import java.io.Serializable;

import lombok.Data;

/**
 * 缓存在redis中的token及拼接参数（key：chpc-hsn[-orgId]）
 */
@Data
public class AbilityRedisTokenDataBo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 路由标识 */
    private String hsn;

    private String orgId;

    private String token;

    /** token位置，TokenPositionEnum的值 */
    private Integer tokenPosition;

    /** 调用协议，CallProtocolEnum的值：偶数json，奇数form */
    private Integer callProtocol;

    /** 其他拼接参数：名称=>位置=>值，逗号分隔 */
    private String appends;

    private String clientId;

    private String clientSecret;

    /** 获取token的地址 */
    private String tokenPath;

    /** 缓存时间 */
    private String time;

    private String accName;

    private String companyName;
}
