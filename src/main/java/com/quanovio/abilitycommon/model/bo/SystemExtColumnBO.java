/*
 * Serializable extension column config identified only by its column code.
 */
package com.quanovio.abilitycommon.model.bo;

import java.io.Serializable;

import lombok.Data;

/**
 * 扩展字段配置
 */
@Data
public class SystemExtColumnBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String colCode;
}
