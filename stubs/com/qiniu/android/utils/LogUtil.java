/*
 * Part of a small replacement for the Qiniu Android SDK 8.x (Maven Central stops at 7.5.2): only the members
 * QiniuMgr calls. Uploads are real form uploads through OkHttp.
 */
package com.qiniu.android.utils;

import android.util.Log;

public class LogUtil {
    public static void i(String msg) {
        Log.i("Qiniu", msg);
    }
}
