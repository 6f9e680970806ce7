/*
 * Unpacks a zip archive into a folder with zip4j; any failure reaches the caller as a
 * ZipException.
 */
package com.solranex.refractory_of_window_magazine.utils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * 解压工具：用 zip4j 解压到指定目录，加密时使用给定密码。
 */
public class CompressUtil {

    public static void unzip(String zipFile, String destDir, String password) throws ZipException {
        ZipFile zip = new ZipFile(zipFile);
        // The password is applied only to encrypted archives; plain ones ignore it.
        if (zip.isEncrypted()) {
            zip.setPassword(password);
        }
        zip.extractAll(destDir);
    }
}
