/*
 * Carries one extension column setting as a code, a label and a value, all strings. Lombok
 * generates the accessors.
 */
package com.quanovio.abilityweb.model.po;

import lombok.Data;

import java.io.Serializable;

/*
*
* 扩展字段配置信息
* */
@Data
public class SystemExtColumnPO implements Serializable {
    private String colCode;
    private String colLabel;
    private String colValue;
    private static final long serialVersionUID = 1L;

}
