/*
 * Writes log lines to logcat and, while a file writer is open, also to a daily file. init closes
 * any earlier writer, then opens log_yyyyMMdd.xlog in append mode under the writable path's xlog
 * folder. All state is one static writer guarded by the class lock. Lines stay buffered until
 * flush, close or a full buffer.
 */
package com.prisarex.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Plain file logger: init opens a day's log under the writable path's xlog folder, where the script finds it to
 * upload. Before init, or after close, lines go to logcat only.
 */
public class XLogMgr {
    /**
     * Null means logging goes to logcat only, before init, after close, or after a failed open.
     */
    private static BufferedWriter writer = null;

    public static synchronized void init() {
        File dir = new File(NativeJavaClass.getWritablePath(), "xlog");
        dir.mkdirs();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        try {
            // Closing first keeps a second init from leaving the earlier file open. Because close
            // sets the writer to null, a failed open below also leaves file logging off.
            close();
            // The append flag lets a second init on the same day add to that day's file instead of
            // truncating it.
            writer = new BufferedWriter(new FileWriter(new File(dir, "log_" + day + ".xlog"), true));
        } catch (IOException e) {
            Log.e("XLogMgr", "init failed: " + e.getMessage());
        }
    }

    /**
     * Logcat gets every line, even with no file open. File lines read "time [level] [tag] msg"
     * with a millisecond time stamp.
     */
    private static synchronized void write(int priority, String level, String tag, String msg) {
        Log.println(priority, tag, msg);
        if (writer == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try {
            writer.write(time + " [" + level + "] [" + tag + "] " + msg);
            writer.newLine();
        } catch (IOException e) {
            Log.e("XLogMgr", e.getMessage());
        }
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, "D", tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, "I", tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, "W", tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, "E", tag, msg);
    }

    public static synchronized void flush() {
        try {
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException e) {
            Log.e("XLogMgr", e.getMessage());
        }
    }

    /**
     * Only calls flush, so it has the same effect and the same locking.
     */
    public static void flushSync() {
        flush();
    }

    public static synchronized void close() {
        flush();
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (IOException e) {
            Log.e("XLogMgr", e.getMessage());
        }
        // Cleared even if close threw, so later lines go only to logcat.
        writer = null;
    }
}
