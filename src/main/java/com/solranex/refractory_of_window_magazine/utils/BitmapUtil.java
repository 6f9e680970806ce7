/*
 * Shrinks an image file for upload. It reads only the bounds, picks a power-of-two sample size,
 * decodes at that size and writes a quality-80 JPEG to the cache folder.
 */
package com.solranex.refractory_of_window_magazine.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：按采样率缩小后存为缓存目录下的 JPEG，用于头像上传。
 */
public class BitmapUtil {

    public static File getCompressedBitmapFile(Context context, String path, String name) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles until the longer side divided by the sample is at most 800: for 3000x2000 that
        // is 3000, 1500, then 750 at sample 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > 800) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // The same name overwrites the earlier file.
        File file = new File(context.getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            // Write failures surface as an unchecked exception.
            throw new RuntimeException(e);
        }
        return file;
    }
}
