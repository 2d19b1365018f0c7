/*
 * Row describing one ability: who owns it, how it is named and versioned, which protocols and
 * client it uses on the way in and out, and where its application code is read from. Integer flags
 * use the codes noted on each field. Lombok generates accessors, and equals and hashCode compare
 * all fields.
 */
package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力
 */
@Data
public class AbilityPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 能力ID
     */
    private Long abilityId;

    /**
     * 归属用户ID
     */
    private Long hirerId;

    /**
     * 能力名称
     */
    private String abilityName;

    /**
     * 能力英文名
     */
    private String abilityEname;

    /**
     * 能力版本
     */
    private String abilityVersion;

    /**
     * 能力类型，0：普通代理调用
     */
    private Integer abilityType;

    /**
     * 输入协议：json/xml/ws/formData
     */
    private String inputProtocal;

    /**
     * 输出协议
     */
    private String outputProtocal;

    /**
     * 输出传输协议：POST/GET 等
     */
    private String outputTransProtocal;

    /**
     * 调用客户端：HttpClient/WebClient/PushClient
     */
    private String outputClient;

    /**
     * 应用编码来源，0：请求头，1：报文体
     */
    private Integer appCodeSource;

    /**
     * 应用编码所在路径
     */
    private String appCodePath;

    /**
     * 是否参与，0：不参与，1：参与
     */
    private Integer attendStatus;

    /**
     * 是否校验报文
     */
    private Integer isMessageCheck;
}
