/*
 * Per-request processing state. Six nested holders start as new empty instances and three Boolean
 * flags start as false, so these can be read without null checks. The protocol, mode, text, id and
 * token fields start as null, and response text conversion defaults to UTF-8.
 */
package com.quanovio.abilitycommon.model.bo.system;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import com.quanovio.atp.base.model.TokenRefreshBo;

import lombok.Data;

/**
 * 一次请求的处理上下文（也是传给js脚本的对象）
 */
@Data
public class MsgContext {

    /** 请求的能力，初始化前为空能力 */
    private EsbAbility esbAbility = new EsbAbility();

    private SelfDefHeader selfDefHeader = new SelfDefHeader();

    private TlogReqHeader tlogReqHeader = new TlogReqHeader();

    private TlogRspHeader tlogRspHeader = new TlogRspHeader();

    private AbilityToVega abilityToVega = new AbilityToVega();

    private SecurityInfo securityInfo = new SecurityInfo();

    /** 请求协议：json、xml、ws、formData */
    private String inputProtocal;

    /** 请求模式：nomal、mock */
    private String requestMode;

    /** 请求路径中能力版本之后的部分 */
    private String urlParams;

    /** 请求体是否为json数组 */
    private Boolean bodyListFlag = Boolean.FALSE;

    /** 是否跳过落地请求 */
    private Boolean skipRequest = Boolean.FALSE;

    /** 请求与落地协议一致，无需转换报文 */
    private Boolean uniformityFlag = Boolean.FALSE;

    /** 事业部编码 dycCenterCode */
    private String businessCenterCode;

    /** 请求报文文本（供脚本使用） */
    private String reqText;

    /** 响应报文文本（供脚本使用） */
    private String rspText;

    /** 响应报文转字符串的编码 */
    private Charset rspStringEncoding = StandardCharsets.UTF_8;

    /**
     * Unlike the other flags, this one has no default and may be null, so test it with
     * Boolean.TRUE.equals.
     */
    private Boolean webClientTranscoding;

    private Long mqId;

    private TokenRefreshBo tokenRefreshBo;
}
