/*
 * Wraps fastjson string serialization as an instance helper for embedding text in hand-built JSON.
 */
package com.quanovio.abilitylog.bo;

import com.alibaba.fastjson.JSON;

/**
 * 交易日志
 */
public class TlogInfo {

    /**
     * 把文本转为json字符串（带引号并转义），可直接拼入json报文
     */
    public String characterConversion(String msg) {
        return JSON.toJSONString(msg);
    }
}
