/*
 * Serializable Lombok data holder for one defined exception record: input and output protocol
 * text, exception logic and a remark.
 */
package com.quanovio.abilityweb.model.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class DefinedExceptionPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long definedExceptionId;
    private String inputProtocal;
    private String outputProtocal;
    private String exceptionLogic;
    private String remark;
    public DefinedExceptionPO() {
    }

}
