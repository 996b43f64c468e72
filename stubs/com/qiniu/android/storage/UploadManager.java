/*
 * Part of a small replacement for the Qiniu Android SDK 8.x (Maven Central stops at 7.5.2): only the members
 * QiniuMgr calls. Uploads are real form uploads through OkHttp.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.http.request.RequestTransaction;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class UploadManager {
    private final Configuration config;

    public UploadManager(Configuration config) {
        this.config = config;
    }

    /** Uploads the file under key with a form upload; the handler hears the answer on the main thread. */
    public void put(String filePath, final String key, String token, final UpCompletionHandler handler,
                    final UploadOptions options) {
        File file = new File(filePath);
        byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> handler.complete(key, new ResponseInfo(-1, e.toString()), null));
            return;
        }
        new RequestTransaction(config, options, Arrays.asList(config.zone.hosts), null, key, UpToken.parse(token))
                .uploadFormData(data, file.getName(), true,
                        (written, total) -> {
                            if (options != null && options.progressHandler != null) {
                                options.progressHandler.progress(key, written * 1.0 / total);
                            }
                        },
                        (info, metrics, response) -> handler.complete(key, info, response));
    }
}
