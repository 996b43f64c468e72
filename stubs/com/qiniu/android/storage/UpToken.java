/*
 * Part of a small replacement for the Qiniu Android SDK 8.x (Maven Central stops at 7.5.2): only the members
 * QiniuMgr calls. Uploads are real form uploads through OkHttp.
 */
package com.qiniu.android.storage;

/** The upload token, sent with each upload. */
public class UpToken {
    public final String token;

    private UpToken(String token) {
        this.token = token;
    }

    public static UpToken parse(String token) {
        return new UpToken(token);
    }
}
