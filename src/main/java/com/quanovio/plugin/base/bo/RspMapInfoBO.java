/*
 * Serializable response holder with a string code and message and a map payload; Lombok generates
 * the accessors.
 */
package com.quanovio.plugin.base.bo;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * 通用返回：code、message、data
 */
@Data
public class RspMapInfoBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    private String message;

    private Map<String, Object> data;
}
