/*
 * Holds one ability's gateway forwarding record as a plain Lombok data object with no logic of its
 * own.
 */
package com.quanovio.abilityweb.model.po;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates accessors, equals, a builder and both constructors; the all-args constructor
 * takes fields in declaration order, so reordering fields changes its parameter order.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AbilityToVegaPo {

    /**
     * 与vega网关关联主键
     */
    private Long abilityToVegaId;
    /**
     * 能力主键
     */
    private Long abilityId;
    /**
     * 转发网关
     * 0、未转发
     * 1、转发vega网关
     * 2、转发其他
     * 3、反向
     */
    private Integer forwardStatus;
    /**
     * 转发ip地址
     */
    private String routerAddress;
    /**
     * 转发路径
     */
    private String toVegaPath;
    /**
     * 地域编码，以逗号分隔
     */
    private String regionCodes;

}
