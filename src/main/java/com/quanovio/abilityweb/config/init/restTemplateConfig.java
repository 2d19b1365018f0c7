/*
 * Offers two RestTemplates: "loadBalanced", which Spring Cloud routes through its load balancer by
 * service ID, and "restTemplate", a plain client for direct URLs.
 */
package com.quanovio.abilityweb.config.init;

import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class restTemplateConfig {
    @Bean(name = "loadBalanced")
    @LoadBalanced
    RestTemplate loadBalanced(){
        return new RestTemplate();
    }

    @Bean(name = "restTemplate")
    RestTemplate restTemplate(){
        return new RestTemplate();
    }
}
