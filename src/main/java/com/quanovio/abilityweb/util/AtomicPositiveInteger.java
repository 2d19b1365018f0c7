package com.quanovio.abilityweb.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 不会为负的原子计数器（溢出后从0重新开始），用于轮询下标
 */
public class AtomicPositiveInteger extends Number {

    private static final long serialVersionUID = 1L;

    private final AtomicInteger i;

    public AtomicPositiveInteger() {
        i = new AtomicInteger();
    }

    public final int getAndIncrement() {
        return i.getAndIncrement() & Integer.MAX_VALUE;
    }

    @Override
    public int intValue() {
        return i.get() & Integer.MAX_VALUE;
    }

    @Override
    public long longValue() {
        return intValue();
    }

    @Override
    public float floatValue() {
        return intValue();
    }

    @Override
    public double doubleValue() {
        return intValue();
    }

    @Override
    public String toString() {
        return Integer.toString(intValue());
    }
}
