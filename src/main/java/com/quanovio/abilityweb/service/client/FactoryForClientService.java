/*
 * Contract for choosing a client route service by component name.
 */
package com.quanovio.abilityweb.service.client;

/**
 * 描述: http请求客户端工厂
 */
public interface FactoryForClientService {

    ClientRouteService getStrategy(String component);
}
