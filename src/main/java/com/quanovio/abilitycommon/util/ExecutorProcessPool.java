/*
 * A single shared cached thread pool for tasks that block for a long time. getInstance returns the
 * one instance, and executeByCustomThread hands tasks to it.
 */
package com.quanovio.abilitycommon.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池（单例），用于长时间阻塞的任务，例如Redis订阅
 */
public class ExecutorProcessPool {

    private static final ExecutorProcessPool INSTANCE = new ExecutorProcessPool();

    private final ExecutorService executor;

    private ExecutorProcessPool() {
        AtomicInteger count = new AtomicInteger();
        // 每个任务在空闲线程不足时获得新线程，阻塞任务互不影响
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "custom-process-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive at shutdown.
            thread.setDaemon(true);
            return thread;
        });
    }

    public static ExecutorProcessPool getInstance() {
        return INSTANCE;
    }

    /**
     * 在自定义线程上执行任务
     */
    public void executeByCustomThread(Runnable task) {
        executor.execute(task);
    }
}
