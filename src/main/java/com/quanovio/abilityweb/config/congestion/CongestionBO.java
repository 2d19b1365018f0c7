/*
 * Mutable holder of three Integer fields; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.quanovio.abilityweb.config.congestion;

import lombok.Data;

@Data
public class CongestionBO {
    private Integer maxCount;
    private Integer currentNum;
    private Integer congestion;
}
