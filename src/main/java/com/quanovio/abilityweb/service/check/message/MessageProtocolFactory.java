/*
 * Maps a protocol type name to a constructor of its message validator and builds a fresh instance
 * on each call. Lookup is an exact, case-sensitive key match; hsf and dubbo reuse the JSON
 * validator.
 */
package com.quanovio.abilityweb.service.check.message;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilityweb.service.check.message.impl.FormDataMessageService;
import com.quanovio.abilityweb.service.check.message.impl.JsonMessgeService;
import com.quanovio.abilityweb.service.check.message.impl.WsMessgeService;
import com.quanovio.abilityweb.service.check.message.impl.XmlMessgeService;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class MessageProtocolFactory{
    /**
     * Filled once in the static block and only read afterwards.
     */
    static final Map<String, Supplier<MessgeService>> map = new HashMap<>();

    static {
        map.put("json", JsonMessgeService::new);
        map.put("ws", WsMessgeService::new);
        map.put("xml", XmlMessgeService::new);
        map.put("hsf", JsonMessgeService::new);
        map.put("dubbo", JsonMessgeService::new);
        map.put("formData", FormDataMessageService::new);

    }

    public static MessgeService getInstance(String type) {
        Supplier<MessgeService> validMessgeServiceSupplier = map.get(type);
        if (validMessgeServiceSupplier != null)
            return validMessgeServiceSupplier.get();
        // Unknown or null types reach here, and the error carries the requested type, for example
        // type:soap.
        throw new AbilityException(CodeMsg.E_CONTENT_TYPE_NOT_FOUND.fillArgs("type:" + type));
    }
}
