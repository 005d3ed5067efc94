// Stand-in for the Umeng analytics service's AnalyticsConfig: written from the app's callers; there is no log to encrypt.
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void enableEncrypt(boolean enable) {
    }
}
