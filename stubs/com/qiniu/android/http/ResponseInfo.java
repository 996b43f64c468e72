/*
 * Part of a small replacement for the Qiniu Android SDK 8.x (Maven Central stops at 7.5.2): only the members
 * QiniuMgr calls. Uploads are real form uploads through OkHttp.
 */
package com.qiniu.android.http;

/** An upload's answer: the HTTP status, or -1 when no answer came, and the error text if any. */
public class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200;
    }
}
