package com.vivo.util;

import android.text.TextUtils;

import com.prisarex.utils.NativeJavaClass;

import java.util.Map;
import java.util.TreeMap;

public class VivoSignUtils {
    /**
     * The non-empty params sorted by key as k=v joined with &amp;, then &amp; and the lowercase MD5 of the app key,
     * all MD5'd to lowercase hex.
     */
    public static String getVivoSign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append(NativeJavaClass.MD5(appKey));
        return NativeJavaClass.MD5(sb.toString());
    }
}
