package com.quanovio.abilitycommon.config.oauth2;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * /oauth/token 的配置（oauth2.*）
 */
@Data
@Component
@ConfigurationProperties(prefix = "oauth2")
public class Oauth2Config {

    /** 是否校验请求timestamp与当前时间的差 */
    private boolean validTimeFlag = true;

    /** timestamp允许的最大时间差（毫秒） */
    private long validTime = 300000L;

    /** access_token有效期（秒） */
    private long accessTokenValidity = 7200L;
}
