/*
 * Resolves and assigns values addressed by script path strings against a FaceMsgContext. get
 * returns a quoted literal, the whole base context, or walks the variable map one key at a time.
 * put walks to the parent of the last key and assigns into a Map or into an existing List slot.
 * Both use keys, which strips the variable prefix and splits on dots, and child, which descends a
 * single level.
 */
package com.quanovio.plugin.service.path;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 脚本路径的取值与赋值:
 * <ul>
 * <li>'文本': 常量文本(只取值)</li>
 * <li>system.base: 报文上下文(只取值)</li>
 * <li>system.variable.名称[.键|.下标]...: 脚本变量及其中的 JSON 节点</li>
 * </ul>
 */
@Component
public class Upath {

    private static final String BASE = "system.base";
    private static final String VARIABLE = "system.variable.";

    public <M> Object get(FaceMsgContext<M> faceMsgContext, String path) throws InterfaceException {
        Object value;
        // The length check stops a lone quote from counting as a literal; "'ab'" yields ab and
        // "''" yields an empty string.
        if (path.length() > 1 && path.startsWith("'") && path.endsWith("'")) {
            value = path.substring(1, path.length() - 1);
        } else if (BASE.equals(path)) {
            value = faceMsgContext.getSystem().getBase();
        } else {
            value = faceMsgContext.getSystem().getVariable();
            // For example, system.variable.user.0 walks the keys user and 0; a missing key, an
            // out-of-range index or a non-container midway gives null, which becomes the exception
            // below.
            for (String key : keys(path)) {
                value = child(value, key);
            }
        }
        // Null from any branch, a null base included, is thrown as an error rather than returned.
        if (value == null) {
            throw new InterfaceException("\n\t路径没有取到值: " + path);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public <M> boolean put(FaceMsgContext<M> faceMsgContext, String path, Object value) throws InterfaceException {
        String[] keys = keys(path);
        Object parent = faceMsgContext.getSystem().getVariable();
        // Intermediate nodes must already exist; put never creates them.
        for (int i = 0; i < keys.length - 1; i++) {
            parent = child(parent, keys[i]);
        }
        String last = keys[keys.length - 1];
        if (parent instanceof Map) {
            ((Map<String, Object>) parent).put(last, value);
            return true;
        }
        // List assignment replaces an existing element; an index at or past the end makes set
        // throw IndexOutOfBoundsException instead of InterfaceException.
        if (parent instanceof List && last.matches("\\d+")) {
            ((List<Object>) parent).set(Integer.parseInt(last), value);
            return true;
        }
        throw new InterfaceException("\n\t路径无法赋值: " + path);
    }

    private String[] keys(String path) throws InterfaceException {
        if (!path.startsWith(VARIABLE)) {
            throw new InterfaceException("\n\t路径无法识别: " + path);
        }
        // For example, "system.variable.user.tags.1" splits into user, tags and 1.
        return path.substring(VARIABLE.length()).split("\\.");
    }

    private Object child(Object parent, String key) {
        if (parent instanceof Map) {
            return ((Map<?, ?>) parent).get(key);
        }
        // Only digit strings index a list, so "-1" or "x" return null.
        if (parent instanceof List && key.matches("\\d+")) {
            List<?> list = (List<?>) parent;
            int index = Integer.parseInt(key);
            return index < list.size() ? list.get(index) : null;
        }
        return null;
    }
}
