/*
 * Wraps a value of any type M as system.base, set by the only constructor, next to
 * system.variable, a fresh empty HashMap for each instance; Lombok generates accessors at both
 * levels.
 */
package com.quanovio.plugin.model;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 接口平台脚本的运行上下文: system.base 为报文上下文, system.variable 为脚本变量
 */
@Data
public class FaceMsgContext<M> {

    private SystemContext<M> system = new SystemContext<>();

    public FaceMsgContext(M base) {
        system.setBase(base);
    }

    @Data
    public static class SystemContext<M> {
        /** 报文上下文(MsgContext) */
        private M base;
        /** 脚本变量 */
        private Map<String, Object> variable = new HashMap<>();
    }
}
