/*
 * Unchecked exception that carries a code and description for the caller. Every constructor ends
 * in one of the two CodeMsg forms, and the description also becomes the exception message.
 */
package com.quanovio.abilitycommon.exception;

import com.quanovio.abilitycommon.model.bo.CodeMsg;

/**
 * 能力平台异常，codeMsg 为返回给调用方的返回码和描述
 */
public class AbilityException extends RuntimeException {

    public CodeMsg codeMsg;

    public AbilityException(CodeMsg codeMsg) {
        super(codeMsg.getRspDesc());
        this.codeMsg = codeMsg;
    }

    public AbilityException(CodeMsg codeMsg, Throwable cause) {
        super(codeMsg.getRspDesc(), cause);
        this.codeMsg = codeMsg;
    }

    /**
     * 只有描述时使用通用异常码
     */
    public AbilityException(String msg) {
        // Reads the code at construction time, so a value refreshed from the rsp_code table is
        // used. The shared E_ESB_ERR constant is not modified.
        this(new CodeMsg(CodeMsg.E_ESB_ERR.getRspCode(), msg));
    }

    public AbilityException(String msg, Throwable cause) {
        this(new CodeMsg(CodeMsg.E_ESB_ERR.getRspCode(), msg), cause);
    }

    public AbilityException(String code, String msg) {
        this(new CodeMsg(code, msg));
    }

    public AbilityException(String code, String msg, Throwable cause) {
        this(new CodeMsg(code, msg), cause);
    }
}
