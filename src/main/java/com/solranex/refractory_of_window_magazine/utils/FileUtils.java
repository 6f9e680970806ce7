/*
 * Reads a whole file as UTF-8 text in 4096-character chunks and returns it as one string.
 */
package com.solranex.refractory_of_window_magazine.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 文件读取：按字符读出整个文件（UTF-8）。
 */
public class FileUtils {

    public static String readFileByChars(String path) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            char[] buf = new char[4096];
            int n;
            // read returns -1 only at end of file. Each pass appends just its n characters, so a
            // short last chunk adds nothing stale.
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
        }
        return sb.toString();
    }
}
