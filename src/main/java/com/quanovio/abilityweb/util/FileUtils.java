/*
 * Keeps one JVM-wide byte buffer for upload chunks and writes byte arrays to disk. Callers append
 * with cacheBytes, read the whole content with getBytes and must call clear before the next file,
 * or earlier bytes stay in front.
 */
package com.quanovio.abilityweb.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * multipart上传文件的缓存与临时文件读写（同一时间只处理一个上传文件，由redis的fileResource标记保证）
 */
public abstract class FileUtils {

    private static final Logger log = LoggerFactory.getLogger(FileUtils.class);

    private static final ByteArrayOutputStream BUFFER = new ByteArrayOutputStream();

    /**
     * 追加一段文件内容
     */
    public static void cacheBytes(byte[] bytes) {
        synchronized (BUFFER) {
            BUFFER.write(bytes, 0, bytes.length);
        }
    }

    /**
     * 已缓存的文件内容
     */
    public static byte[] getBytes() {
        synchronized (BUFFER) {
            // toByteArray returns a copy, so later appends leave it unchanged.
            return BUFFER.toByteArray();
        }
    }

    /**
     * 清空缓存
     */
    public static void clear() {
        synchronized (BUFFER) {
            BUFFER.reset();
        }
    }

    /**
     * 写文件 path + fileName
     */
    public static void byte2File(byte[] bytes, String path, String fileName) {
        // Joined with no separator, so path must end in one, e.g. "/tmp/" + "a.jar".
        File file = new File(path + fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            log.error("写文件失败：{}", file.getAbsolutePath(), e);
            // Rethrown unchecked so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 删除临时文件
     */
    public static boolean deleteTempFile(File file) {
        return file.delete();
    }
}
