/*
 * Checks by reflection that each named field of a bean holds a value, stopping at the first
 * failing field with an argument-error exception that names it.
 */
package com.quanovio.abilitycommon.util;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;

import org.springframework.util.ObjectUtils;

/**
 * 批量参数校验
 */
public class ValidBatchUtils {

    private ValidBatchUtils() {
    }

    /**
     * 校验对象的指定字段均不为空，有空字段时抛出参数错误
     */
    public static void isNotEmpty(Object bean, String[] fieldNames) {
        for (String fieldName : fieldNames) {
            Object value;
            try {
                // A field that cannot be read gets the same argument-error code, with the
                // reflection exception kept as the cause.
                value = ReflectBeanValueUtil.getValue(bean, fieldName);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                throw new AbilityException(CodeMsg.ARG_ERROR.getRspCode(), CodeMsg.ARG_ERROR.getRspDesc() + ":" + fieldName, e);
            }
            // ObjectUtils.isEmpty treats null, empty strings, arrays, collections and maps as
            // missing, so a string of spaces still passes.
            if (ObjectUtils.isEmpty(value)) {
                throw new AbilityException(CodeMsg.ARG_ERROR.getRspCode(), CodeMsg.ARG_ERROR.getRspDesc() + ":" + fieldName + "不能为空");
            }
        }
    }
}
