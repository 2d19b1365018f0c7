/*
 * Immutable, serializable pair of counts, allowed and tokens remaining; Lombok supplies getters,
 * equality and the public two-argument constructor.
 */
package com.quanovio.abilityweb.service.limit.global;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class RateLimiterResponse implements Serializable {

    private final long allowed;
    private final long tokensRemaining;

    /**
     * For allowed 1 and 4 tokens left this prints Response{allowed=1, tokensRemaining=4}.
     */
    @Override
    public String toString() {
        return "Response{" +
                "allowed=" + allowed +
                ", tokensRemaining=" + tokensRemaining +
                '}';
    }
}
