/*
 * Drives UrlUtil.getAbilityInfo over every supported path form and checks the ability key it
 * returns along with the input protocol, request mode and URL parameters it stores on the
 * MsgContext.
 */
package com.quanovio.abilitycommon.util;

import com.quanovio.abilitycommon.model.bo.system.MsgContext;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class UrlUtilTest {

    /**
     * The path is the assertion message, so a failing case names its URL.
     */
    private static void check(String path, String key, String protocal, String mode) {
        MsgContext ctx = new MsgContext();
        assertEquals(key, UrlUtil.getAbilityInfo(path, ctx), path);
        assertEquals(protocal, ctx.getInputProtocal(), path);
        assertEquals(mode, ctx.getRequestMode(), path);
    }

    @Test
    void pathFormsGiveAbilityKeyProtocolAndMode() {
        // The key is name_version with a leading v or V dropped, so v1 gives 1 and V1.0 gives 1.0;
        // the api and OSN/api forms both give protocol json.
        check("/api/queryUser/v1", "queryUser_1", "json", "nomal");
        check("/json/queryUser/V1.0", "queryUser_1.0", "json", "nomal");
        check("/OSN/api/queryUser/1.0", "queryUser_1.0", "json", "nomal");
        check("/xml/queryUser/v2", "queryUser_2", "xml", "nomal");
        check("/ws/queryUser/v2", "queryUser_2", "ws", "nomal");
        check("/formData/upload/v1", "upload_1", "formData", "nomal");
        check("/mock/json/queryUser/v1", "queryUser_1", "json", "mock");
        check("/mock/OSN/api/queryUser/v1", "queryUser_1", "json", "mock");
        check("/mock/xml/queryUser/v1", "queryUser_1", "xml", "mock");
        check("/mock/ws/queryUser/v1", "queryUser_1", "ws", "mock");

        MsgContext ctx = new MsgContext();
        // The same context is reused, so the second call must overwrite urlParams: segments after
        // the version keep their leading slash, and none gives an empty string rather than null.
        UrlUtil.getAbilityInfo("/json/getOrder/v1/1001/items", ctx);
        assertEquals("/1001/items", ctx.getUrlParams());
        UrlUtil.getAbilityInfo("/json/getOrder/v1", ctx);
        assertEquals("", ctx.getUrlParams());
    }
}
