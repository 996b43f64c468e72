/*
 * Reports the active connection as "none", "wifi" or "mobile" through one lazily created shared
 * instance. The connectivity service is fetched from NativeJavaClass on every call, so nothing
 * about the network is cached.
 */
package com.prisarex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the script which connection is up: none, wifi or mobile.
 */
public class NetMgr {
    static NetMgr __INS__;

    public static NetMgr getInstance() {
        if (__INS__ == null) {
            __INS__ = new NetMgr();
        }
        return __INS__;
    }

    public String GetNetInfo() {
        ConnectivityManager cm = (ConnectivityManager) NativeJavaClass.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than wifi, such as ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
