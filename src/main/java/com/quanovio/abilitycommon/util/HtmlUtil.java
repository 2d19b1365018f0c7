/*
 * Turns HTML character entities back into characters through Spring's HtmlUtils; for example, &lt;
 * becomes <.
 */
package com.quanovio.abilitycommon.util;

import org.springframework.web.util.HtmlUtils;

/**
 * HTML转义工具
 */
public class HtmlUtil {

    private HtmlUtil() {
    }

    /**
     * HTML实体反转义
     */
    public static String htmlUnescape(String input) {
        return HtmlUtils.htmlUnescape(input);
    }
}
