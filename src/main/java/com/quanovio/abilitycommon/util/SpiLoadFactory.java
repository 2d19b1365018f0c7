/*
 * Instantiates every provider listed in META-INF/services for a type, through the thread context
 * class loader, in discovery order.
 */
package com.quanovio.abilitycommon.util;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * SPI加载（META-INF/services）
 */
public class SpiLoadFactory {

    private SpiLoadFactory() {
    }

    public static <T> List<T> loadFactories(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (T instance : ServiceLoader.load(type)) {
            list.add(instance);
        }
        return list;
    }
}
