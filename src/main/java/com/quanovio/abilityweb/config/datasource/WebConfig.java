/*
 * Raises the WebFlux default codecs' in-memory buffer limit so request bodies up to 100 MB can be
 * decoded without hitting the buffer limit.
 */
package com.quanovio.abilityweb.config.datasource;

import org.springframework.context.annotation.Configuration;
import org.springframework.http.codec.ServerCodecConfigurer;
import org.springframework.web.reactive.config.WebFluxConfigurer;

@Configuration("abilityWebConfig")
public class WebConfig implements WebFluxConfigurer {
    @Override
    public void configureHttpMessageCodecs(ServerCodecConfigurer configurer) {
        // 设置内存中接收请求数据的最大容量为100MB
        configurer.defaultCodecs().maxInMemorySize(100 * 1024 * 1024);
    }
}
