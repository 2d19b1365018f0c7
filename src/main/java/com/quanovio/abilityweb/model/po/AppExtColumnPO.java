package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 扩展字段
 */
@Data
public class AppExtColumnPO implements Serializable {
    /**
     * 应用
     */
    private Long appId;

    /**
     * 应用扩展字段id1
     */
    private String appOne;

    /**
     * 应用扩展字段id2
     */
    private String appTwo;

    /**
     * 应用扩展字段id3
     */
    private String appThree;

    /**
     * 应用扩展字段id4
     */
    private String appFour;

    /**
     * 应用扩展字段id5
     */
    private String appFive;
}
