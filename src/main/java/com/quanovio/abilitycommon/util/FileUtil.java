/*
 * File helpers for recursive deletion and for writing bytes into a directory.
 */
package com.quanovio.abilitycommon.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 文件工具
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * 递归删除目录（或文件）
     */
    public static void removeDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are deleted first because a directory can only be removed once it is
                // empty; the results of the deletes are not checked.
                removeDir(child);
            }
        }
        dir.delete();
    }

    /**
     * 保存文件到目录，目录不存在时创建
     */
    public static File saveFile(byte[] content, String dirPath, String fileName) throws IOException {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        // Files.write with its default options creates the file or truncates an existing one.
        Files.write(file.toPath(), content);
        return file;
    }
}
