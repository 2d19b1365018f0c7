/*
 * Row describing one invocation parameter of an ability by name and type; paramSort places it
 * among that ability's parameters.
 */
package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力 hsf 调用入参
 */
@Data
public class AbilityProvideHsfCustomInputPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 能力ID
     */
    private Long abilityId;

    /**
     * 参数顺序
     */
    private Integer paramSort;

    /**
     * 参数名
     */
    private String paramName;

    /**
     * 参数类型
     */
    private String paramType;
}
