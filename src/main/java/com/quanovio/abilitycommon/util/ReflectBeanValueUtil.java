/*
 * Walks a dot-separated path through nested objects and maps. Each step is read either as a map
 * key or as a declared field found in the class or one of its superclasses.
 */
package com.quanovio.abilitycommon.util;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 反射取值：按字段名或点分路径（如 head.appCode）逐级读取对象字段或Map的值
 */
public class ReflectBeanValueUtil {

    private ReflectBeanValueUtil() {
    }

    public static Object getValue(Object bean, String path) throws NoSuchFieldException, IllegalAccessException {
        Object current = bean;
        for (String name : path.split("\\.")) {
            // A null at any step ends the walk with null; for example, "head.appCode" returns null
            // when head is null.
            if (current == null) {
                return null;
            }
            if (current instanceof Map) {
                // An absent map key gives null rather than an exception.
                current = ((Map) current).get(name);
            } else {
                Field field = findField(current.getClass(), name);
                // Needed so that private fields can be read.
                field.setAccessible(true);
                current = field.get(current);
            }
        }
        return current;
    }

    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // 继续查找父类
            }
        }
        // Interface constants are not searched, and the message names the starting class and the
        // field.
        throw new NoSuchFieldException(clazz.getName() + "." + name);
    }
}
