package com.quanovio.abilityweb.service.client.webclient;

import com.quanovio.abilityweb.service.client.ClientRouteService;

/**
 * @Description WebClient 根据协议类型的路由类
 */
public interface WebClientProtocolRouteService extends ClientRouteService {

}
