package com.quanovio.abilityweb.service.client.http;

import com.quanovio.abilityweb.service.client.ClientRouteService;

/**
 * 服务提供方http调用策略
 */
public interface HttpClientProtocolRouteService extends ClientRouteService {

}
