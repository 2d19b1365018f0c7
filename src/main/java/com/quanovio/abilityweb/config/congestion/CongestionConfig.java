/*
 * Spring bean whose fields are bound from properties under the congestion prefix.
 */
package com.quanovio.abilityweb.config.congestion;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "congestion")
@Data
public class CongestionConfig {
    /**
     * Stays 100 unless a congestion.maxCount property overrides it.
     */
    private Integer maxCount = 100;
}
