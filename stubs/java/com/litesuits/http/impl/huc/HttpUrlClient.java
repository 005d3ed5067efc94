// Replacement for lite-http's HttpUrlClient: written from the app's callers.
package com.litesuits.http.impl.huc;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.InternalResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends requests over HttpURLConnection, so the JVM's proxy settings apply.
 */
public class HttpUrlClient {
    private SSLSocketFactory sslSocketFactory;

    /**
     * Used for https URLs; null keeps the platform's default.
     */
    public HttpUrlClient setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
        return this;
    }

    /**
     * Sends one request and puts the status into the response; returns the body of a 2xx answer, else null.
     */
    public byte[] connect(URL url, HttpMethods method, HttpBody body, int connectTimeout, int socketTimeout,
                          InternalResponse<?> response) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            if (sslSocketFactory != null && conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
            }
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(socketTimeout);
            conn.setRequestMethod(method.name().toUpperCase(Locale.US));
            if (body != null) {
                byte[] bytes = body.getBytes();
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(bytes.length);
                conn.setRequestProperty("Content-Type", body.getContentType());
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            HttpStatus status = new HttpStatus(conn.getResponseCode(), conn.getResponseMessage());
            response.setHttpStatus(status);
            if (!status.isSuccess()) return null;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                data.write(buffer, 0, n);
            }
            in.close();
            return data.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
