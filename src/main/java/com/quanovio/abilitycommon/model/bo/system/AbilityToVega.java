/*
 * Per-request forwarding settings. Both Boolean switches start as false, so forwarding and routing
 * authentication stay off unless set; updateReqBody and the other fields start as null.
 */
package com.quanovio.abilitycommon.model.bo.system;

import lombok.Data;

/**
 * 转发到汇聚平台（vega）的信息
 */
@Data
public class AbilityToVega {

    /** 是否转发 */
    private Boolean toVega = Boolean.FALSE;

    /** 转发时是否仍做路由鉴权 */
    private Boolean doAuth = Boolean.FALSE;

    /** 路由鉴权前的请求报文 */
    private byte[] reqData;

    /** 对外路由地址 */
    private String routerAddress;

    private String vegaPath;

    private String oapkey;

    private String oapkeyLabel;

    /** 请求报文中路由标识（hsn）的key */
    private String hsnLabel;

    /** 汇聚的分区，逗号分隔 */
    private String regionCodes;

    /** 是否用转换后的请求报文转发 */
    private Boolean updateReqBody;
}
