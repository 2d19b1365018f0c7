/*
 * Bootstraps the service as a reactive Spring Boot application with service discovery, scanning
 * mappers and components across several packages, and registers two shared beans: a zero-based
 * counter injectable by the name "currentCount" and a scheduler for timed tasks. Because both are
 * singletons, every component that injects them shares the same counter and the same thread pool.
 */
package com.quanovio.abilityweb;

import com.quanovio.plugin.mq.proxy.support.EnablePluginMqProxy;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@EnablePluginMqProxy
@SpringBootApplication
@MapperScan(value = {"com.quanovio.abilityweb.mapper", "com.quanovio.plugin.mapper", "com.quanovio.abilitycommon.mapper"})
@ComponentScan({"com.quanovio.abilityweb", "com.quanovio.abilitycommon", "com.quanovio.plugin", "com.quanovio.abilitylog", "com.quanovio.atp"})
@EnableDiscoveryClient
public class AbilityWebApplication {

    public static void main(String[] args) {
        SpringApplication springApplication = new SpringApplication(AbilityWebApplication.class);
        // The reactive web type is set explicitly, so the server stack is fixed here and not
        // chosen from what is on the classpath.
        springApplication.setWebApplicationType(WebApplicationType.REACTIVE);

        springApplication.run(args);
    }

    /**
     * 共享计数器
     * @return
     */
    @Bean("currentCount")
    public AtomicInteger currentCount() {
        // Starts at zero; all holders of this bean see the same value.
        return new AtomicInteger(0);
    }

    /**
     * 定时任务线程池
     * @return
     */
    @Bean
    public ThreadPoolTaskScheduler threadPoolTaskScheduler() {
        ThreadPoolTaskScheduler threadPoolTaskScheduler = new ThreadPoolTaskScheduler();
        // At most ten scheduled tasks run at the same time.
        threadPoolTaskScheduler.setPoolSize(10);
        threadPoolTaskScheduler.setThreadNamePrefix("ability-web-taskExecutor-");
        // A task the pool rejects runs on the submitting thread rather than being dropped.
        threadPoolTaskScheduler.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        // On context shutdown the scheduler waits for running tasks, but gives up after the sixty
        // seconds set below.
        threadPoolTaskScheduler.setWaitForTasksToCompleteOnShutdown(true);
        threadPoolTaskScheduler.setAwaitTerminationSeconds(60);
        return threadPoolTaskScheduler;
    }
}
