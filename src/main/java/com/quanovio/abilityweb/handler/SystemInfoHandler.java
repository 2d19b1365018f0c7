/*
 * Reports current load as JSON by reading the shared currentCount counter and the configured
 * maximum, deriving a whole-number percentage from them, and returning all three values in a
 * CongestionBO.
 */
package com.quanovio.abilityweb.handler;

import com.quanovio.abilityweb.config.congestion.CongestionBO;
import com.quanovio.abilityweb.config.congestion.CongestionConfig;

import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Resource;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

/**
 * @Desc 获取拥塞信息
 **/
@Component
public class SystemInfoHandler {

    /**
     * Counter bean looked up by name; this handler only reads it.
     */
    @Resource(name = "currentCount")
    AtomicInteger currentCount;

    @Resource
    CongestionConfig congestionConfig;

    public Mono<ServerResponse> congestion(ServerRequest serverRequest) {

        Integer cc = currentCount.get();
        Integer max = congestionConfig.getMaxCount();

        // The float cast avoids integer division, and the int cast truncates: 30 of 200 gives 0.15
        // * 100 = 15. A maximum of 0 gives Infinity, which becomes Integer.MAX_VALUE, or NaN when
        // the count is also 0, which becomes 0.
        Integer congestion = (int) ((cc / (float) congestionConfig.getMaxCount()) * 100);


        CongestionBO congestionBO = new CongestionBO();
        congestionBO.setMaxCount(max);
        congestionBO.setCurrentNum(cc);
        congestionBO.setCongestion(congestion);

        return ServerResponse.ok()
                .contentType(MediaType.APPLICATION_JSON_UTF8)
                .body(Mono.just(congestionBO), CongestionBO.class);
    }

}
