package com.quanovio.abilitycommon.model.bo.system;

import lombok.Data;

/**
 * 安全加固配置
 */
@Data
public class SecurityInfo {

    /** 签名位置：header、body，"null"为不签名 */
    private String sign;

    /** 防重放 */
    private boolean preventAgain;

    /** 加密请求体 */
    private boolean encryptBody;
}
