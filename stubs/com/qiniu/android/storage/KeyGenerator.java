/*
 * Part of a small replacement for the Qiniu Android SDK 8.x (Maven Central stops at 7.5.2): only the members
 * QiniuMgr calls. Uploads are real form uploads through OkHttp.
 */
package com.qiniu.android.storage;

import java.io.File;

/** Names the resume record of an upload. */
public interface KeyGenerator {
    String gen(String key, File file);

    String gen(String key, String filePath);
}
