/*
 * Part of a small replacement for the Qiniu Android SDK 8.x (Maven Central stops at 7.5.2): only the members
 * QiniuMgr calls. Uploads are real form uploads through OkHttp.
 */
package com.qiniu.android.storage;

/** Where resumable uploads keep their records; form uploads, the only kind here, need none. */
public class FileRecorder {
    public final String directory;

    public FileRecorder(String directory) {
        this.directory = directory;
    }
}
