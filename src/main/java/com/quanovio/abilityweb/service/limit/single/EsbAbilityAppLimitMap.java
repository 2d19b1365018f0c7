/*
 * Keeps per-ability-app call counters in static concurrent maps that every caller in the JVM
 * shares: a running total, a daily count and a per-interval rate count. putLimit must register an
 * id before any check, because the checks use the map entry directly. Each isOverLimit method
 * increments a counter and undoes that increment on rejection. The daily and rate checks also undo
 * increments made by earlier checks, so for one call the order is total, then daily, then rate.
 * resetRate and resetDailyCount zero the live counters in bulk.
 */
package com.quanovio.abilityweb.service.limit.single;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class EsbAbilityAppLimitMap {
    /**
     * 能力应用总数 key: abilityAppId, AtomicInteger
     */
    private static ConcurrentHashMap<String, AtomicInteger> abilityAppCountMap = new ConcurrentHashMap<>();
    /**
     * 能力应用日调用总次数 key: abilityAppId, AtomicInteger
     */
    private static ConcurrentHashMap<String, AtomicInteger> originalDailyMap = new ConcurrentHashMap<>();
    /**
     * Holds the live daily counts; the original maps hold only zero counters and serve as markers
     * that an id is registered.
     */
    private static ConcurrentHashMap<String, AtomicInteger> actualDailyMap = new ConcurrentHashMap<>();
    /**
     * 能力应用单位时间调用次数 key: abilityAppId, AtomicInteger
     */
    private static ConcurrentHashMap<String, AtomicInteger> originalRateMap = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, AtomicInteger> actualRateMap = new ConcurrentHashMap<>();
    /**
     * 新增数据
     */
    public static void putLimit(String abilityAppId) {
        // The get only skips creating a spare AtomicInteger; putIfAbsent keeps an existing
        // counter, so registering an id again never resets counts already taken.
        if (abilityAppCountMap.get(abilityAppId) == null) {
            abilityAppCountMap.putIfAbsent(abilityAppId, new AtomicInteger(0));
        }
        //初始化每天的限流
        if (originalDailyMap.get(abilityAppId) == null) {
            originalDailyMap.putIfAbsent(abilityAppId, new AtomicInteger(0));
            actualDailyMap.putIfAbsent(abilityAppId, new AtomicInteger(0));
        }
        //初始化每个时间段的限流
        if (originalRateMap.get(abilityAppId) == null) {
            originalRateMap.putIfAbsent(abilityAppId, new AtomicInteger(0));
            actualRateMap.putIfAbsent(abilityAppId, new AtomicInteger(0));
        }
    }

    /***
     * 删除
     */
    public static void removeLimit(String abilityAppId) {
        /**
         * 能力应用总数 key: abilityAppId, AtomicInteger
         */
        if (abilityAppCountMap.get(abilityAppId) != null) {
            // All five maps must be cleared, since a later putLimit would keep any leftover
            // counter with its old count.
            abilityAppCountMap.remove(abilityAppId);
        }
        /**
         * 能力应用日调用总次数  abilityAppId, AtomicInteger
         */
        if (originalDailyMap.get(abilityAppId) != null) {
            originalDailyMap.remove(abilityAppId);
        }
        if (actualDailyMap.get(abilityAppId) != null) {
            actualDailyMap.remove(abilityAppId);
        }
        /**
         * 能力应用单位时间调用次数 abilityAppId, AtomicInteger
         */
        if (originalRateMap.get(abilityAppId) != null) {
            originalRateMap.remove(abilityAppId);
        }
        if (actualRateMap.get(abilityAppId) != null) {
            actualRateMap.remove(abilityAppId);
        }
    }

    /***
     * 根据能力id判断删除属于该能力的所有限流
     */
    public static void removeLimitByAbilityId(Long abilityId) {
        /**
         * 能力应用总数 key: abilityAppId, AtomicInteger
         */
        //abilityAppCountMap
        Set<String> abilityAppCountKeys = abilityAppCountMap.keySet();
        // Keys must look like abilityId_suffix, and only the part before the first underscore is
        // compared: key 12_55 is removed for abilityId 12, but 123_5 is not. A key with no
        // underscore makes substring throw. Removing during iteration is allowed by
        // ConcurrentHashMap's weakly consistent iterators.
        if (abilityAppCountKeys != null) {
            for (String key : abilityAppCountKeys) {
                if (key.substring(0, key.indexOf("_")).equals(abilityId.toString())) {
                    abilityAppCountMap.remove(key);
                }
            }
        }
        //originalDailyMap
        Set<String> originalDailyMapKeys = originalDailyMap.keySet();
        if (originalDailyMapKeys != null) {
            for (String key : originalDailyMapKeys) {
                if (key.substring(0, key.indexOf("_")).equals(abilityId.toString())) {
                    originalDailyMap.remove(key);
                }
            }
        }
        //actualDailyMap
        Set<String> actualDailyMapKeys = actualDailyMap.keySet();
        if (actualDailyMapKeys != null) {
            for (String key : actualDailyMapKeys) {
                if (key.substring(0, key.indexOf("_")).equals(abilityId.toString())) {
                    // Removing through the key-set view removes the whole entry from
                    // actualDailyMap.
                    actualDailyMapKeys.remove(key);
                }
            }
        }
        //originalRateMap
        Set<String> originalRateMapKeys = originalRateMap.keySet();
        if (originalRateMapKeys != null) {
            for (String key : originalRateMapKeys) {
                if (key.substring(0, key.indexOf("_")).equals(abilityId.toString())) {
                    originalRateMap.remove(key);
                }
            }
        }
        //actualRateMap
        Set<String> actualRateMapKeys = actualRateMap.keySet();
        if (actualRateMapKeys != null) {
            for (String key : actualRateMapKeys) {
                if (key.substring(0, key.indexOf("_")).equals(abilityId.toString())) {
                    actualRateMap.remove(key);
                }
            }
        }
    }

    /**
     * rate 速率重置
     */
    public static void resetRate() {
        // Counters are zeroed in place rather than replaced, so references already fetched stay
        // valid.
        if (originalRateMap.size() > 0) {
            actualRateMap.values().forEach(count -> count.set(0));
        }
    }

    /**
     * 每日重置
     */
    public static void resetDailyCount() {
        if (originalDailyMap.size() > 0) {
            actualDailyMap.values().forEach(count -> count.set(0));
        }
    }

    /***
     * 根据最大值限流 总次数累加 最大值为-1为不用限流
     */
    public static boolean isOverLimitCount(String abilityAppId, Integer maxCount) {
        // A negative limit such as -1 turns the check off and leaves the counter untouched.
        if (maxCount < 0)
            return false;
        AtomicInteger atomicInteger = abilityAppCountMap.get(abilityAppId);
        // With maxCount 3 and a stored count of 3, the increment gives 4, which is over the limit.
        // It is rolled back to 3 and true is returned, so rejected calls never push the stored
        // count past maxCount.
        int nowCount = atomicInteger.incrementAndGet();
        if (nowCount > maxCount) {
            atomicInteger.decrementAndGet();
            return true;
        }
        return false;
    }

    /***
     * 日调用次数是否达到限流 累加 最大值为-1为不用限流
     */
    public static boolean isOverLimitDailyCount(String abilityAppId, Integer dailyCount) {
        if (dailyCount < 0)
            return false;
        AtomicInteger atomicInteger = actualDailyMap.get(abilityAppId);
        int nowDailyCount = atomicInteger.incrementAndGet();
        if (nowDailyCount > dailyCount) {
            atomicInteger.decrementAndGet();
            // A rejected daily check also rolls back the total counter that isOverLimitCount
            // incremented for the same call.
            abilityAppCountMap.get(abilityAppId).decrementAndGet();
            return true;
        }
        return false;
    }

    /***
     * 时间段限流累加 最大值为-1为不用限流
     */
    public static boolean isOverLimitRate(String abilityAppId, Integer maxRate) {
        if (maxRate < 0)
            return false;
        AtomicInteger atomicInteger = actualRateMap.get(abilityAppId);
        int nowRate = atomicInteger.incrementAndGet();
        if (nowRate > maxRate) {
            // Rejection rolls back the total and daily counters but leaves the rate counter
            // incremented until resetRate zeroes it.
            abilityAppCountMap.get(abilityAppId).decrementAndGet();
            actualDailyMap.get(abilityAppId).decrementAndGet();
            return true;
        }
        return false;
    }
}
