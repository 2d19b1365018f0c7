/*
 * Reads a Spring resource fully into a trimmed UTF-8 string; try-with-resources closes the stream
 * in every case.
 */
package com.quanovio.abilityweb.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.util.StreamUtils;

/**
 * 读取资源文件内容
 */
public abstract class GetFileContentUtil {

    private static final Logger log = LoggerFactory.getLogger(GetFileContentUtil.class);

    /**
     * 资源的文本（UTF-8，去首尾空白）；读取失败时为空串
     */
    public static String getFileContent(Resource resource) {
        try (InputStream in = resource.getInputStream()) {
            return StreamUtils.copyToString(in, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            log.warn("读取文件失败：{}", resource.getDescription());
            return "";
        }
    }
}
