/*
 * Part of a small replacement for the Qiniu Android SDK 8.x (Maven Central stops at 7.5.2): only the members
 * QiniuMgr calls. Uploads are real form uploads through OkHttp.
 */
package com.qiniu.android.http.request;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.http.metrics.UploadRegionRequestMetrics;
import com.qiniu.android.http.request.handler.RequestProgressHandler;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpToken;
import com.qiniu.android.storage.UploadOptions;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/** One form upload (multipart POST of token, key and file) to the first host; the answer comes on the main thread. */
public class RequestTransaction {
    public interface RequestCompleteHandler {
        void complete(ResponseInfo responseInfo, UploadRegionRequestMetrics metrics, JSONObject response);
    }

    private final Configuration config;
    private final List<String> hosts;
    private final String key;
    private final UpToken token;

    public RequestTransaction(Configuration config, UploadOptions options, List<String> hosts, String regionId,
                              String key, UpToken token) {
        this.config = config;
        this.hosts = hosts;
        this.key = key;
        this.token = token;
    }

    public void uploadFormData(final byte[] data, String fileName, boolean isAsync,
                               final RequestProgressHandler progressHandler, final RequestCompleteHandler complete) {
        final Handler main = new Handler(Looper.getMainLooper());
        String host = hosts.get(0);
        String url = host.contains("://") ? host : (config.useHttps ? "https://" : "http://") + host;
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token == null ? "" : token.token)
                .addFormDataPart("key", key)
                .addFormDataPart("file", fileName, RequestBody.create(data, MediaType.parse("application/octet-stream")))
                .build();
        config.client().newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> complete.complete(new ResponseInfo(-1, e.toString()), new UploadRegionRequestMetrics(), null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String text = response.body().string();
                JSONObject json;
                try {
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    json = null;
                }
                final JSONObject answer = json;
                main.post(() -> {
                    // Progress is reported only once, after a 200 answer, as all bytes written;
                    // the Qiniu SDK reports progress while the body is being sent.
                    if (progressHandler != null && code == 200) {
                        progressHandler.progress(data.length, data.length);
                    }
                    complete.complete(new ResponseInfo(code, code == 200 ? null : text), new UploadRegionRequestMetrics(), answer);
                });
            }
        });
    }
}
