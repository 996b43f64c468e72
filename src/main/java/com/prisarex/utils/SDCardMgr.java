/*
 * Writes and reads UTF-8 text at paths taken relative to the external storage root, so "a/b.txt"
 * lands in a folder "a" there.
 */
package com.prisarex.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes text files at paths under external storage.
 */
public class SDCardMgr {
    /**
     * Returns 1 on success and 0 on an IOException, which is logged. The file is replaced, not
     * appended to.
     */
    public static int writeToSDCard(String path, String text) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        try {
            // Missing parent folders are created first so the write does not fail for a new path;
            // a false result from mkdirs is ignored.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return 1;
        } catch (IOException e) {
            Log.w("SDCard", e.getMessage());
            return 0;
        }
    }

    public static String readFromSDCard(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        try {
            // A missing or unreadable file yields "", which callers cannot tell apart from an
            // empty file.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
