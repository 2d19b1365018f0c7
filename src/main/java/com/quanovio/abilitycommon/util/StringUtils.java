/*
 * Fills {name} placeholders in a back-end path from the segments of a request path.
 */
package com.quanovio.abilitycommon.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * Braces that contain a slash or nested braces are not treated as placeholders.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{[^/{}]+}");

    private StringUtils() {
    }

    /**
     * 用请求地址中版本号之后的各段路径（urlParams，如 /1001/7）依次替换后端路径中的 {名称} 占位符，
     * 例如 /order/{orderId}/items/{itemId} 得到 /order/1001/items/7；段数不足时保留占位符
     */
    public static String dealPath(String urlParams, String path) {
        // If either argument is null, path is returned unchanged.
        if (urlParams == null || path == null) {
            return path;
        }
        List<String> values = new ArrayList<>();
        for (String segment : urlParams.split("/")) {
            // Empty segments are skipped, so "/1001//7" still yields 1001 and 7.
            if (!segment.isEmpty()) {
                values.add(segment);
            }
        }
        Matcher matcher = PLACEHOLDER.matcher(path);
        StringBuffer sb = new StringBuffer();
        int i = 0;
        // Surplus segments are ignored; for example, three segments for one placeholder fill only
        // that one.
        while (i < values.size() && matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(values.get(i++)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
