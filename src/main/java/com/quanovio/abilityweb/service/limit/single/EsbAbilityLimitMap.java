/*
 * Keeps per-ability limits in static concurrent maps keyed by ability id: an interval rate count,
 * a daily count and a running total. putAbilityRate must register an id before any check, because
 * the checks use the entry directly. Each check stands alone and rolls back no other counter on
 * rejection. resetRate and resetDailyCount zero the live counters in bulk, and removeAbilityRate
 * drops every entry for an id.
 */
package com.quanovio.abilityweb.service.limit.single;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class EsbAbilityLimitMap {
    private static ConcurrentHashMap<Long, AtomicInteger> originalMap = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<Long, AtomicInteger> actualMap = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<Long, AtomicInteger> originalDailyCountMap = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<Long, AtomicInteger> actualDailyCountMap = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<Long, AtomicInteger> abilityCountMap = new ConcurrentHashMap<>();

    /**
     * 新增数据
     */
    public static void putAbilityRate(Long abilityId) {
        // putIfAbsent keeps an existing counter, so registering an id twice never resets its
        // counts.
        if (originalMap.get(abilityId) == null) {
            originalMap.putIfAbsent(abilityId, new AtomicInteger(0));
            actualMap.putIfAbsent(abilityId, new AtomicInteger(0));
        }
        if (originalDailyCountMap.get(abilityId) == null) {
            originalDailyCountMap.putIfAbsent(abilityId, new AtomicInteger(0));
            actualDailyCountMap.putIfAbsent(abilityId, new AtomicInteger(0));
        }
        if (abilityCountMap.get(abilityId) == null) {
            abilityCountMap.putIfAbsent(abilityId, new AtomicInteger(0));
        }
    }

    /**
     * 重置
     */
    public static void resetRate() {
        if (originalMap.size() > 0) {
            actualMap.values().forEach(count -> count.set(0));
        }
    }

    /**
     * 每日重置
     */
    public static void resetDailyCount() {
        if (originalDailyCountMap.size() > 0) {
            actualDailyCountMap.values().forEach(count -> count.set(0));
        }
    }

    /**
     * 进行限流处理
     */
    public static boolean isRateOverLimit(Long abilityId, Integer maxRate) {
        if (maxRate < 0)
            return false;
        AtomicInteger atomicInteger = actualMap.get(abilityId);
        int nowRate = atomicInteger.incrementAndGet();
        // The increment is not undone. With maxRate 2, the third and later calls in an interval
        // raise the count to 3, 4 and so on, and each returns true until resetRate.
        if (nowRate > maxRate) {
            return true;
        }
        return false;
    }

    /**
     * 日调用次数是否超限
     */
    public static boolean isDaylyCountOverLimit(Long abilityId, Integer maxRate) {
        if (maxRate < 0)
            return false;
        AtomicInteger atomicInteger = actualDailyCountMap.get(abilityId);
        int nowRate = atomicInteger.incrementAndGet();
        // Here a rejected call is rolled back, so with maxRate 5 the stored count stays at 5 after
        // any number of rejections.
        if (nowRate > maxRate) {
            atomicInteger.decrementAndGet();
            return true;
        }
        return false;
    }

    /**
     * 总次数是否超限
     */
    public static boolean isCountOverLimit(Long abilityId, Integer maxCount) {
        if (maxCount < 0)
            return false;
        AtomicInteger atomicInteger = abilityCountMap.get(abilityId);
        int nowCount = atomicInteger.incrementAndGet();
        if (nowCount > maxCount) {
            atomicInteger.decrementAndGet();
            return true;
        }
        return false;
    }

    /**
     * 删除限流
     */
    public static void removeAbilityRate(Long abilityId) {
        if (originalMap.get(abilityId) != null) {
            // All five maps are cleared, since a later putAbilityRate would keep any leftover
            // counter with its old count.
            originalMap.remove(abilityId);
        }
        if (actualMap.get(abilityId) != null) {
            actualMap.remove(abilityId);
        }
        if (originalDailyCountMap.get(abilityId) != null) {
            originalDailyCountMap.remove(abilityId);
        }
        if (actualDailyCountMap.get(abilityId) != null) {
            actualDailyCountMap.remove(abilityId);
        }
        if (abilityCountMap.get(abilityId) != null) {
            abilityCountMap.remove(abilityId);
        }
    }
}
