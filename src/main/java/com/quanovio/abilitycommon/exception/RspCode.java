package com.quanovio.abilitycommon.exception;

import lombok.Data;

/**
 * 返回码（rsp_code 表一行）
 */
@Data
public class RspCode {

    /** 返回码名称，对应 CodeMsg 常量名 */
    private String rspName;

    private String rspCode;

    private String rspDesc;
}
