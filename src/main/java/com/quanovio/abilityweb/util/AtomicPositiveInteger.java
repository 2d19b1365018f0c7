/*
 * Thread-safe counter for round-robin indexes that never returns a negative value.
 */
package com.quanovio.abilityweb.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 不会为负的原子计数器（溢出后从0重新开始），用于轮询下标
 */
public class AtomicPositiveInteger {

    private final AtomicInteger i = new AtomicInteger();

    public int getAndIncrement() {
        // Masking clears the sign bit: after Integer.MAX_VALUE the raw value wraps to MIN_VALUE,
        // which maps to 0, then 1, and so on.
        return i.getAndIncrement() & Integer.MAX_VALUE;
    }
}
