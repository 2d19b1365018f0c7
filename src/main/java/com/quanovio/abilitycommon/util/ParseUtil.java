/*
 * Replaces each ${path} in a template with the value ReflectBeanValueUtil reads from data; for
 * example, "id=${head.appCode}" with appCode "A1" gives "id=A1".
 */
package com.quanovio.abilitycommon.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 报文模板解析：模板中的 ${路径} 用对象中对应路径的值替换（路径规则见 ReflectBeanValueUtil），值为空时替换为空串
 */
public class ParseUtil {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)}");

    private ParseUtil() {
    }

    public static String doParse(Object data, String template) throws NoSuchFieldException, IllegalAccessException {
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            Object value = ReflectBeanValueUtil.getValue(data, matcher.group(1).trim());
            // quoteReplacement keeps $ and \ in values literal, and a path naming an absent field
            // throws NoSuchFieldException.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
