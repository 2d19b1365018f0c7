package com.quanovio.abilitycommon.util;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求地址解析
 */
public class UrlUtil {

    private static final String MOCK_PREFIX = "/mock/";

    private UrlUtil() {
    }

    /**
     * 解析 [/mock]/{api|json|OSN/api|xml|ws|formData}/{能力英文名}/{版本}[/路径参数...]：
     * 设置接入协议、请求模式（mock/nomal）和版本之后的路径（如 /1001/items），返回能力缓存key：英文名_版本（去掉开头的V）
     */
    public static String getAbilityInfo(String path, MsgContext msgContext) {
        String requestMode = "nomal";
        String rest = path;
        if (rest.startsWith(MOCK_PREFIX)) {
            requestMode = "mock";
            rest = rest.substring(MOCK_PREFIX.length() - 1);
        }
        List<String> segments = new ArrayList<>();
        for (String segment : rest.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        if (segments.isEmpty()) {
            throw new AbilityException(CodeMsg.E_REQ_SVC_MARK_ERROR.fillArgs(":" + path));
        }
        String inputProtocal;
        int index = 1;
        switch (segments.get(0)) {
            case "api":
            case "json":
                inputProtocal = "json";
                break;
            case "OSN":
                if (segments.size() < 2 || !"api".equals(segments.get(1))) {
                    throw new AbilityException(CodeMsg.E_REQ_SVC_MARK_ERROR.fillArgs(":" + path));
                }
                inputProtocal = "json";
                index = 2;
                break;
            case "xml":
            case "ws":
            case "formData":
                inputProtocal = segments.get(0);
                break;
            default:
                throw new AbilityException(CodeMsg.E_REQ_SVC_MARK_ERROR.fillArgs(":" + path));
        }
        if (segments.size() < index + 2) {
            throw new AbilityException(CodeMsg.E_REQ_SVC_MARK_ERROR.fillArgs(":" + path));
        }
        String abilityEname = segments.get(index);
        String version = segments.get(index + 1);
        if (version.toUpperCase().startsWith("V")) {
            version = version.substring(1);
        }
        msgContext.setInputProtocal(inputProtocal);
        msgContext.setRequestMode(requestMode);
        List<String> params = segments.subList(index + 2, segments.size());
        msgContext.setUrlParams(params.isEmpty() ? "" : "/" + String.join("/", params));
        return abilityEname + "_" + version;
    }
}
