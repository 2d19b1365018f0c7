/*
 * Injectable bean that returns random UUIDs in the standard 36-character dashed form.
 */
package com.quanovio.atp.base.service;

import java.util.UUID;

import org.springframework.stereotype.Component;

/**
 * id生成
 */
@Component
public class IdGenerator {

    /**
     * 随机UUID
     */
    public String randomUUID() {
        return UUID.randomUUID().toString();
    }
}
