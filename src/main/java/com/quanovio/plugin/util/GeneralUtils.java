/*
 * Static helpers for script tags: one copies a dom4j element's inPath, type and returnPath
 * attributes into a MethodAttributeBO, and the other converts text into a fastjson object or
 * array, or leaves it as a string.
 */
package com.quanovio.plugin.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.model.baseEnum.BaseObjects;
import com.quanovio.plugin.model.bo.MethodAttributeBO;

import org.dom4j.Element;

/**
 * 接口平台脚本工具
 */
public class GeneralUtils {

    private GeneralUtils() {
    }

    /**
     * 读取标签属性 inPath、type、returnPath（未配置时为空串）
     */
    public static MethodAttributeBO getMethodAttribute(Element element) {
        MethodAttributeBO methodAttributeBO = new MethodAttributeBO();
        methodAttributeBO.setInPath(element.attributeValue("inPath", ""));
        methodAttributeBO.setType(element.attributeValue("type", ""));
        methodAttributeBO.setReturnPath(element.attributeValue("returnPath", ""));
        return methodAttributeBO;
    }

    /**
     * 把文本转为 type 指定的类型
     */
    public static Object getObjectByType(String type, String value) {
        // type must be one of the three BaseObjects codes, because getByCode returns null for any
        // other value and a switch on null throws NullPointerException; "String" reaches default
        // and returns value unchanged.
        switch (BaseObjects.getByCode(type)) {
            case OBJECT_JSONOBJECT:
                return JSONObject.parseObject(value);
            case OBJECT_JSONARRAY:
                return JSONArray.parseArray(value);
            default:
                return value;
        }
    }
}
