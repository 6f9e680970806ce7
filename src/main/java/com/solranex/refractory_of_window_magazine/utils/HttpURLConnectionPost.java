/*
 * Uploads a voice-feedback recording as multipart/form-data to BaseConstants.UploadAudio. compid,
 * rcode and duration go as text parts ahead of the file part, and the outcome goes out as a
 * "yijianfankui" broadcast.
 */
package com.solranex.refractory_of_window_magazine.utils;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.base.BaseConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * 语音反馈上传：multipart/form-data 上传录音及 compid、rcode、duration，
 * 结束后发广播 "yijianfankui"，YESorNO 为 "YES"（status 为 success）或 "NO"。
 */
public class HttpURLConnectionPost {

    /**
     * Does blocking network and file I/O on the calling thread, so it must run off the main
     * thread. If no unchecked exception escapes, the broadcast is sent.
     */
    public static void PostUtils(String filePath, Context context, String seconds) {
        // The current time in milliseconds makes the boundary differ per upload; it must not occur
        // inside any part.
        String boundary = "----" + System.currentTimeMillis();
        boolean ok = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(BaseConstants.UploadAudio).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            File file = new File(filePath);
            StringBuilder head = new StringBuilder();
            String[][] fields = {{"compid", BaseApplication.UserId + ""}, {"rcode", BaseApplication.UserRcode}, {"duration", seconds}};
            for (String[] field : fields) {
                // Each text part is a boundary line, a Content-Disposition header naming the
                // field, a blank line, then the value and CRLF.
                head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                        .append(field[0]).append("\"\r\n\r\n").append(field[1]).append("\r\n");
            }
            // The file part is always labelled audio/mpeg, whatever the file's extension.
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                    .append(file.getName()).append("\"\r\nContent-Type: audio/mpeg\r\n\r\n");
            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                out.write(head.toString().getBytes("UTF-8"));
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                // The two trailing dashes on the boundary mark the last part.
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            try (Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8")) {
                // \A matches only at the start of input, so next returns the whole response as one
                // token.
                String result = scanner.useDelimiter("\\A").next();
                ok = "success".equals(JSON.parseObject(result).getString("status"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // ok stays false after an IOException or a non-success status, so both cases send "NO".
        Intent intent = new Intent("yijianfankui");
        intent.putExtra("YESorNO", ok ? "YES" : "NO");
        context.sendBroadcast(intent);
    }
}
