// Replacement for lite-http's UrlEncodedFormBody: written from the app's callers.
package com.litesuits.http.request.content;

import com.litesuits.http.data.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

/**
 * An application/x-www-form-urlencoded UTF-8 body; a null list gives an empty body.
 */
public class UrlEncodedFormBody extends HttpBody {
    private static final String CHARSET = "UTF-8";
    private final String content;

    public UrlEncodedFormBody(List<NameValuePair> list) {
        this.content = encode(list, CHARSET);
    }

    /**
     * name=value pairs joined with '&', both sides URL-encoded with the charset.
     */
    public static String encode(List<NameValuePair> list, String charSet) {
        StringBuilder sb = new StringBuilder();
        if (list == null) return "";
        try {
            for (NameValuePair pair : list) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(pair.getName(), charSet)).append('=')
                        .append(URLEncoder.encode(pair.getValue(), charSet));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return sb.toString();
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=" + CHARSET;
    }

    @Override
    public byte[] getBytes() {
        return content.getBytes(Charset.forName(CHARSET));
    }
}
