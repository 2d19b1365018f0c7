package com.quanovio.plugin.model.bo;

import lombok.Data;

/**
 * 方法标签及其参数标签的属性
 */
@Data
public class MethodAttributeBO {
    /** 取值路径 */
    private String inPath;
    /** 值类型, 见 BaseObjects */
    private String type;
    /** 赋值路径 */
    private String returnPath;
}
