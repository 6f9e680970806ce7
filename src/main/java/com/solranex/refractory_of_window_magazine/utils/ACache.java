/*
 * Keeps strings on disk, one file per key under getCacheDir()/ACache. put writes UTF-8 text,
 * getAsString reads it back through FileUtils, and the list methods wrap these with a JSON array.
 * An instance holds only the folder, so instances made by get share the same files.
 */
package com.solranex.refractory_of_window_magazine.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * 简单磁盘缓存：每个 key 一个文件，存于 getCacheDir()/ACache；列表存为 JSON 数组。
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // Runs on every get because each call builds a new instance; an existing folder is left as
        // is.
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        // The key is the file name, and the file is replaced whole.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, key)), "UTF-8")) {
            writer.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有该 key 时返回 null
     */
    public String getAsString(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try {
            return FileUtils.readFileByChars(file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure looks the same as a missing key.
            return null;
        }
    }

    public void putList(String key, List<String> list) {
        put(key, JSON.toJSONString(list));
    }

    public List<String> getAsList(String key) {
        String text = getAsString(key);
        // A stored ["a","b"] returns a two-item list; a missing key gives null, not an empty list.
        return text == null ? null : JSON.parseArray(text, String.class);
    }
}
