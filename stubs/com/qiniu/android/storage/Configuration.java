/*
 * Part of a small replacement for the Qiniu Android SDK 8.x (Maven Central stops at 7.5.2): only the members
 * QiniuMgr calls. Uploads are real form uploads through OkHttp.
 */
package com.qiniu.android.storage;

import com.qiniu.android.common.FixedZone;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class Configuration {
    public boolean useHttps = true;
    FixedZone zone = null;
    int connectTimeout = 10;
    int responseTimeout = 10;

    public OkHttpClient client() {
        return new OkHttpClient.Builder().connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(responseTimeout, TimeUnit.SECONDS).build();
    }

    public static class Builder {
        private final Configuration config = new Configuration();

        public Builder connectTimeout(int seconds) {
            config.connectTimeout = seconds;
            return this;
        }

        public Builder responseTimeout(int seconds) {
            config.responseTimeout = seconds;
            return this;
        }

        public Builder useHttps(boolean useHttps) {
            config.useHttps = useHttps;
            return this;
        }

        /** Resumable uploads are not made here: the settings for them are taken and left unused. */
        public Builder useConcurrentResumeUpload(boolean use) {
            return this;
        }

        public Builder concurrentTaskCount(int count) {
            return this;
        }

        public Builder recorder(FileRecorder recorder) {
            return this;
        }

        public Builder recorder(FileRecorder recorder, KeyGenerator keyGenerator) {
            return this;
        }

        public Builder zone(FixedZone zone) {
            config.zone = zone;
            return this;
        }

        public Configuration build() {
            return config;
        }
    }
}
