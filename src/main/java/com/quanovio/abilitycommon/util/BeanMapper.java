/*
 * Copies same-named properties from one object into a new instance of a target class, using Spring
 * BeanUtils.
 */
package com.quanovio.abilitycommon.util;

import org.springframework.beans.BeanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 对象属性拷贝（按属性名）
 */
public class BeanMapper {

    private BeanMapper() {
    }

    public static <T> T map(Object source, Class<T> targetClass) {
        if (source == null) {
            return null;
        }
        // The target is created through its no-argument constructor, and copyProperties then
        // copies only properties whose types are assignable.
        T target = BeanUtils.instantiateClass(targetClass);
        BeanUtils.copyProperties(source, target);
        return target;
    }

    public static <S, T> List<T> mapList(List<S> sourceList, Class<T> targetClass) {
        List<T> result = new ArrayList<>();
        for (S source : sourceList) {
            // A null element stays null in the result, and the order follows the source list.
            result.add(map(source, targetClass));
        }
        return result;
    }
}
