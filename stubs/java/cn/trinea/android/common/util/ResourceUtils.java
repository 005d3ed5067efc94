// Replacement for trinea android-common's ResourceUtils: written from the app's callers.
package cn.trinea.android.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ResourceUtils {

    /** The asset's text with its lines joined (no line breaks); null when it can't be read. */
    public static String geFileFromAssets(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) return null;
        StringBuilder s = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(fileName), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) s.append(line);
            return s.toString();
        } catch (IOException e) {
            return null;
        }
    }
}
