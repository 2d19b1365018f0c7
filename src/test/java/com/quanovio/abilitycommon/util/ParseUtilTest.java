/*
 * Checks template filling: ReflectBeanValueUtil.getValue reads appCode declared on the superclass
 * and follows body.user.name through a field and two map lookups, and ParseUtil.doParse replaces
 * each ${path} with the resolved value, with the null remark field becoming an empty string.
 */
package com.quanovio.abilitycommon.util;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ParseUtilTest {

    static class Base {
        private String appCode = "app01";
    }

    static class Req extends Base {
        private Map<String, Object> body = new HashMap<>();
        private String remark;
    }

    @Test
    void templateIsFilledByPathThroughFieldsAndMaps() throws Exception {
        Req req = new Req();
        Map<String, Object> user = new HashMap<>();
        user.put("name", "张三");
        req.body.put("user", user);

        assertEquals("app01", ReflectBeanValueUtil.getValue(req, "appCode"));
        assertEquals("张三", ReflectBeanValueUtil.getValue(req, "body.user.name"));
        assertEquals("{\"code\":\"app01\",\"name\":\"张三\",\"remark\":\"\"}",
                ParseUtil.doParse(req, "{\"code\":\"${appCode}\",\"name\":\"${body.user.name}\",\"remark\":\"${remark}\"}"));
    }
}
