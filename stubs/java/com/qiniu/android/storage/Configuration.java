// Replacement for Qiniu's Configuration: written from the app's callers; timeouts in seconds, chunkSize is the write size.
package com.qiniu.android.storage;

public class Configuration {

    /** The upload host; the JVM's http.proxyHost/http.proxyPort take it to the backend replacement. */
    public static final String UP_HOST = "http://up.qiniu.example/";

    final int chunkSize;
    final int connectTimeout;
    final int responseTimeout;

    private Configuration(Builder builder) {
        chunkSize = builder.chunkSize;
        connectTimeout = builder.connectTimeout;
        responseTimeout = builder.responseTimeout;
    }

    public static class Builder {

        private int chunkSize = 256 * 1024;
        private int connectTimeout = 10;
        private int responseTimeout = 60;

        public Builder chunkSize(int size) {
            chunkSize = size;
            return this;
        }

        /** Every file goes up in one POST here, whatever its size. */
        public Builder putThreshhold(int size) {
            return this;
        }

        public Builder connectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder responseTimeout(int timeout) {
            responseTimeout = timeout;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
