package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力扩展：请求/响应报文类的 jar
 */
@Data
public class AbilityExtPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 能力ID
     */
    private Long abilityId;

    /**
     * 请求 jar 文件名
     */
    private String reqJarFilename;

    /**
     * 响应 jar 文件名
     */
    private String rspJarFilename;

    /**
     * 请求 jar 内容（base64）
     */
    private String reqJarContent;

    /**
     * 响应 jar 内容（base64）
     */
    private String rspJarContent;

    /**
     * 请求报文类名
     */
    private String reqClassName;

    /**
     * 响应报文类名
     */
    private String rspClassName;
}
