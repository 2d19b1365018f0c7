/*
 * Thin wrappers over one default Jackson ObjectMapper for writing JSON and reading a JSON object.
 */
package com.quanovio.abilitycommon.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Jackson工具
 */
public class JacksonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JacksonUtil() {
    }

    public static String toJson(Object object) throws JsonProcessingException {
        return MAPPER.writeValueAsString(object);
    }

    public static Map toMap(String json) throws JsonProcessingException {
        // The top level must be a JSON object. Nested objects come back as maps and arrays as
        // lists, with key order kept.
        return MAPPER.readValue(json, LinkedHashMap.class);
    }
}
