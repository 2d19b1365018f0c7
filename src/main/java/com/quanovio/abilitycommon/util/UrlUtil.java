/*
 * Splits an incoming request path into protocol, ability name, version and trailing path, stores
 * protocol, mode and trailing path on the message context, and returns the name_version cache key.
 */
package com.quanovio.abilitycommon.util;

import com.quanovio.abilitycommon.model.bo.system.MsgContext;

/**
 * 请求地址解析
 */
public class UrlUtil {

    private UrlUtil() {
    }

    /**
     * 解析 [/mock]/{api|json|OSN/api|xml|ws|formData}/{能力英文名}/{版本}[/路径参数...]：
     * 设置接入协议、请求模式（mock/nomal）和版本之后的路径（如 /1001/items），返回能力缓存key：英文名_版本（去掉开头的V）。
     * 地址不合规时抛出的异常由调用方转为“请求的能力不存在”
     */
    public static String getAbilityInfo(String path, MsgContext msgContext) {
        String requestMode = "nomal";
        if (path.startsWith("/mock/")) {
            requestMode = "mock";
            path = path.substring("/mock".length());
        }
        if (path.startsWith("/OSN/")) {
            path = path.substring("/OSN".length());
        }
        // 协议、英文名、版本、其余路径
        String[] parts = path.substring(1).split("/", 4);
        String version = parts[2];
        if (version.startsWith("V") || version.startsWith("v")) {
            version = version.substring(1);
        }
        msgContext.setInputProtocal("api".equals(parts[0]) ? "json" : parts[0]);
        msgContext.setRequestMode(requestMode);
        msgContext.setUrlParams(parts.length > 3 ? "/" + parts[3] : "");
        return parts[1] + "_" + version;
    }
}
