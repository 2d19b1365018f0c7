/*
 * Validates JSON text against JSON Schema text using one shared schema factory, and returns the
 * report for the caller to inspect, without throwing when the check fails.
 */
package com.quanovio.abilityweb.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.github.fge.jackson.JsonLoader;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.report.ListProcessingReport;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.main.JsonSchemaFactory;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * json schema 校验
 */
public abstract class JsonShemaValidator {

    private static final JsonSchemaFactory FACTORY = JsonSchemaFactory.byDefault();

    /**
     * 按schema校验json；schema为空时不校验，直接通过
     */
    public static ProcessingReport validatorSchema(String schema, String json) throws IOException, ProcessingException {
        if (StringUtils.isBlank(schema)) {
            // A new empty report counts as success, so a blank schema skips even parsing the data.
            return new ListProcessingReport();
        }
        JsonNode schemaNode = JsonLoader.fromString(schema);
        // If either text is not valid JSON, JsonLoader throws IOException before any validation
        // runs.
        JsonNode dataNode = JsonLoader.fromString(json);
        // The schema text is parsed again on every call; nothing is kept between calls.
        return FACTORY.getValidator().validate(schemaNode, dataNode);
    }
}
