/*
 * Decorates a router request with a transaction ID fixed at construction; every other call goes to
 * the wrapped request.
 */
package com.quanovio.abilityweb.model.bo;

import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.support.ServerRequestWrapper;

/**
 * 带交易流水号的请求（包装路由收到的请求，其余方法全部委托）
 */
public class EsbDefaultServerRequest extends ServerRequestWrapper {

    /** 交易流水号 */
    private final String transId;

    public EsbDefaultServerRequest(ServerRequest request, String transId) {
        super(request);
        this.transId = transId;
    }

    public String getTransId() {
        return transId;
    }

    @Override
    public String toString() {
        // Shows only the method and path, e.g. "HTTP POST /api/order/V1", and leaves out the
        // transaction ID.
        return String.format("HTTP %s %s", method(), path());
    }
}
