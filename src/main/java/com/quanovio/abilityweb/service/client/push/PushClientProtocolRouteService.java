/*
 * Groups the push senders so that the push factory's injected map holds only these beans.
 */
package com.quanovio.abilityweb.service.client.push;

import com.quanovio.abilityweb.service.client.ClientRouteService;

public interface PushClientProtocolRouteService extends ClientRouteService {
}
