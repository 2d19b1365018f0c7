/*
 * Unchecked exception for business failures that carries only a message, so callers need not
 * declare it.
 */
package com.quanovio.plugin.base.exception;

/**
 * 业务异常
 */
public class ZTBusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ZTBusinessException(String message) {
        super(message);
    }
}
