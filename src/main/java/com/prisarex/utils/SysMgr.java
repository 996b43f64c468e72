/*
 * Answers device and package queries for the bridge through one lazily created instance. Every
 * system service and the package context come from NativeJavaClass. Creating the instance
 * registers a battery receiver, so battery pushes to the script start with the first getInstance
 * call. Both the push and the GetBatteryInfo poll use the same JSON shape.
 */
package com.prisarex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and package facts for the bridge. Battery changes are handed to the script from the first getInstance on.
 */
public class SysMgr {
    /**
     * Created on first getInstance; the test harness resets it to null between tests.
     */
    static SysMgr __INS__;

    public static SysMgr getInstance() {
        if (__INS__ == null) {
            __INS__ = new SysMgr();
        }
        return __INS__;
    }

    /**
     * Registered on the application context and kept for that context's life, so it does not
     * depend on any one activity.
     */
    SysMgr() {
        NativeJavaClass.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // Level is scaled to a percent with integer division, e.g. level 45 of scale 50
                // gives 90. A full battery counts as charging as well.
                NativeJavaClass.emitBatteryChange(batteryJson(level * 100 / scale,
                        status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL));
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Builds e.g. {"level":90,"charging":true}. If a put fails, the error is logged and whatever
     * fields were already added are returned.
     */
    private static String batteryJson(int level, boolean charging) {
        JSONObject json = new JSONObject();
        try {
            json.put("level", level);
            json.put("charging", charging);
        } catch (JSONException e) {
            Log.e("SysMgr", e.getMessage());
        }
        return json.toString();
    }

    /**
     * Looked up fresh on each call. A missing own package is not expected, so it is rethrown
     * unchecked.
     */
    private PackageInfo packageInfo() {
        Context context = NativeJavaClass.getApplicationContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getVersionCode() {
        return packageInfo().versionCode;
    }

    public String getVersionName() {
        return packageInfo().versionName;
    }

    public String getPackName() {
        return NativeJavaClass.getApplicationContext().getPackageName();
    }

    /**
     * Free bytes on the data partition are available blocks times block size, e.g. 1000 blocks of
     * 4096 bytes gives 4096000. Long math keeps large disks from overflowing.
     */
    public long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Gives "" both when the id is null and when the permission is missing, so callers only need
     * to check for empty.
     */
    public String GetImei() {
        TelephonyManager tm = (TelephonyManager) NativeJavaClass.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public String GetBatteryInfo() {
        BatteryManager bm = (BatteryManager) NativeJavaClass.getSystemService(Context.BATTERY_SERVICE);
        // The capacity property is already a percent, so it is passed straight to the same JSON
        // that the broadcast uses.
        return batteryJson(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY), bm.isCharging());
    }

    public void Vibrate(int milliseconds) {
        ((Vibrator) NativeJavaClass.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }

    /**
     * Only builds the dial intent, which opens the dialer with the number filled in; the caller
     * must start it.
     */
    public Intent callPhone(String phone) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
    }

    /**
     * Deletes everything under dir but keeps dir itself. A subfolder is emptied before its own
     * delete, because deleting a folder that still has files fails. listFiles is null for a
     * non-folder or on an I/O error, and then nothing happens.
     */
    public void clearDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDir(file);
            }
            file.delete();
        }
    }
}
