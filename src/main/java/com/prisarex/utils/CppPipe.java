package com.prisarex.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value pipe to the native side: DataSet keeps a value under its key until DataGet reads it.
 */
public class CppPipe {
    private static final Map<String, String> data = new HashMap<>();

    public static synchronized void DataSet(String key, String value) {
        data.put(key, value);
    }

    public static synchronized String DataGet(String key) {
        return data.get(key);
    }
}
