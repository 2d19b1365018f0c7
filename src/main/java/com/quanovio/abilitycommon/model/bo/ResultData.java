/*
 * Generic response envelope holding a success flag, code, description and optional data.
 */
package com.quanovio.abilitycommon.model.bo;

import lombok.Data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 统一返回报文（JSON/XML）
 */
@Data
@XmlRootElement
public class ResultData<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;

    private String rspCode;

    private String rspDesc;

    private T data;

    public static <T> ResultData<T> error(CodeMsg codeMsg) {
        // Error results leave data null. The code and text are copied, so later changes to the
        // CodeMsg, such as a table refresh, do not alter this result.
        ResultData<T> resultData = new ResultData<>();
        resultData.setSuccess(false);
        resultData.setRspCode(codeMsg.getRspCode());
        resultData.setRspDesc(codeMsg.getRspDesc());
        return resultData;
    }
}
