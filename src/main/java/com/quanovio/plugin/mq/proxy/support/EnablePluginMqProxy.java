package com.quanovio.plugin.mq.proxy.support;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 开启 MQ 代理：为容器中每个 ProxyMessageConsumer 启动消息监听
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(ProxyConsumerRegistrar.class)
public @interface EnablePluginMqProxy {
}
