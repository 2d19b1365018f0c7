/*
 * Checked exception carrying only a message, so every method that throws it must declare it.
 */
package com.quanovio.plugin.exception;

/**
 * 接口平台脚本解析/执行异常
 */
public class InterfaceException extends Exception {

    private static final long serialVersionUID = 1L;

    public InterfaceException(String message) {
        super(message);
    }
}
