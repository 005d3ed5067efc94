// Replacement for Qiniu's UploadManager: written from the app's callers; a multipart/form-data POST (token, key, file) to the upload host, off the main thread, answered on the main looper.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UploadManager {

    private final Configuration config;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration config) {
        this.config = config;
    }

    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler completionHandler, final UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResponseInfo info = upload(new File(filePath), key, token, options);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, info, info.response);
                    }
                });
            }
        }).start();
    }

    private ResponseInfo upload(File file, String key, String token, UploadOptions options) {
        if (cancelled(options)) {
            return new ResponseInfo(ResponseInfo.CANCELLED, "cancelled by user", null);
        }
        String boundary = UUID.randomUUID().toString();
        String mimeType = options != null && options.mimeType != null ? options.mimeType : "application/octet-stream";
        StringBuilder head = new StringBuilder();
        appendField(head, boundary, "token", token);
        if (key != null) {
            appendField(head, boundary, "key", key);
        }
        head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n")
                .append("Content-Type: ").append(mimeType).append("\r\n\r\n");
        byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
        byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Configuration.UP_HOST).openConnection();
            connection.setConnectTimeout(config.connectTimeout * 1000);
            connection.setReadTimeout(config.responseTimeout * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setFixedLengthStreamingMode(headBytes.length + file.length() + tailBytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(headBytes);
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[config.chunkSize];
                long sent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled(options)) {
                        return new ResponseInfo(ResponseInfo.CANCELLED, "cancelled by user", null);
                    }
                    out.write(buffer, 0, n);
                    sent += n;
                    progress(options, key, (double) sent / file.length());
                }
            } finally {
                in.close();
            }
            out.write(tailBytes);
            out.close();

            int status = connection.getResponseCode();
            InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = body == null ? "" : read(body);
            if (status != 200) {
                return new ResponseInfo(status, text, null);
            }
            return new ResponseInfo(status, null, new JSONObject(text));
        } catch (IOException | JSONException e) {
            // Any failure ends the upload with this single result, whereas Qiniu's form uploader
            // can retry a failed request on another upload host.
            return new ResponseInfo(ResponseInfo.NETWORK_ERROR, e.toString(), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void appendField(StringBuilder sb, String boundary, String name, String value) {
        sb.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
                .append(value).append("\r\n");
    }

    private static boolean cancelled(UploadOptions options) {
        return options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled();
    }

    private void progress(final UploadOptions options, final String key, final double percent) {
        if (options != null && options.progressHandler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    options.progressHandler.progress(key, percent);
                }
            });
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
