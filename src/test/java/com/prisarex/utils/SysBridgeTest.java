/*
 * Tests the NativeJavaClass system bridge under Robolectric. It reads package, network, device,
 * battery, location and clipboard facts, and checks the intents started for phone, web, app and
 * settings jumps. It also covers vibration, toasts, dialogs, logging, file storage and MD5.
 * Asynchronous answers come back as script calls such as OnDialogRes, found with await or
 * scripts(). A script argument is a single-quoted string, escaped as escapeJsInCallbacks shows.
 */
package com.prisarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

public class SysBridgeTest extends AppHarness {
    /**
     * Takes intents started through the application context; settings jumps are read from the
     * activity's shadow instead.
     */
    private Intent nextActivity() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void packageFacts() {
        assertEquals("3", NativeJavaClass.GetLocalVersionCode());
        assertEquals("1.0.2", NativeJavaClass.GetLocalVersionName());
        assertEquals("com.sparrowkwx2dx.maijie", NativeJavaClass.GetLocalPackageName());
        assertTrue(Long.parseLong(NativeJavaClass.GetAvailableInternalMemorySize()) >= 0);
        assertEquals("vivo", NativeJavaClass.getChannel());
    }

    @Test
    public void netInfo() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected TYPE_WIFI network reports "wifi"; no active network reports "none".
        assertEquals("wifi", NativeJavaClass.GetNetInfo());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", NativeJavaClass.GetNetInfo());
    }

    @Test
    public void deviceIds() {
        // Without READ_PHONE_STATE the device key is an empty string.
        assertEquals("", NativeJavaClass.GetDeviceKey());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertEquals("860000000000001", NativeJavaClass.GetDeviceKey());
        String id = NativeJavaClass.getUniqueId();
        assertFalse(id.isEmpty());
        assertEquals(id, NativeJavaClass.getUniqueId());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // getUniqueId is stable across calls, and once ANDROID_ID is set that value is returned.
        assertEquals("a1b2", NativeJavaClass.getUniqueId());
    }

    @Test
    public void battery() throws Exception {
        BatteryManager bm = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 64);
        shadowOf(bm).setIsCharging(true);
        JSONObject info = new JSONObject(NativeJavaClass.GetBatteryInfo());
        assertEquals(64, info.getInt("level"));
        assertTrue(info.getBoolean("charging"));
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
                .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The broadcast gives level 30 on scale 200, which the bridge reports as 30 × 100 / 200 =
        // 15 percent while discharging.
        assertEquals("OnSysBatteryInfoRsp('{\\\"level\\\":15,\\\"charging\\\":false}')", await("OnSysBatteryInfoRsp"));
    }

    @Test
    public void vibrateAndIntents() throws Exception {
        NativeJavaClass.Vibrate(300);
        assertTrue(shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        NativeJavaClass.OpenCallPhone("10086");
        Intent dial = nextActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        NativeJavaClass.OpenUrl("https://example.com/a");
        assertEquals("https://example.com/a", nextActivity().getDataString());
        NativeJavaClass.getWechatApi();
        assertEquals("com.tencent.mm", nextActivity().getComponent().getPackageName());
        NativeJavaClass.JumpGPSServiceSetting();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        NativeJavaClass.JumpGPSAuthSetting();
        assertEquals("package:com.sparrowkwx2dx.maijie", shadowOf(activity).getNextStartedActivity().getDataString());
        // From here Robolectric throws for an intent no activity resolves. getWechatApi then runs
        // on a plain thread and the main looper is drained, so an exception raised on the main
        // looper fails the test.
        shadowOf(activity.getApplication()).checkActivities(true);
        Thread script = new Thread(NativeJavaClass::getWechatApi);
        script.start();
        script.join();
        idle();
    }

    @Test
    public void sdCard() {
        // Writing returns 1, and non-ASCII text reads back unchanged; a missing file reads as "".
        assertEquals(1, NativeJavaClass.writeToSDCard("game/save.txt", "存档 1"));
        assertEquals("存档 1", NativeJavaClass.readFromSDCard("game/save.txt"));
        assertEquals("", NativeJavaClass.readFromSDCard("game/never.txt"));
    }

    @Test
    public void clipboard() {
        assertEquals("", NativeJavaClass.getClipboardContent());
        assertEquals(1, NativeJavaClass.copyStringToPasteboard("room 42"));
        // The copied text is read only after idle, once main-looper work has run.
        idle();
        assertEquals("room 42", NativeJavaClass.getClipboardContent());
    }

    @Test
    public void toastDialogAndLog() throws Exception {
        NativeJavaClass.Toast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        NativeJavaClass.Dialog("sure?");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button answers 'yes' and the negative button answers 'no'.
        assertEquals("OnDialogRes('yes')", await("OnDialogRes"));
        NativeJavaClass.Dialog("sure?");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(scripts().contains("OnDialogRes('no')"));
        NativeJavaClass.KaLog("game", "line");
        assertEquals("line", ShadowLog.getLogsForTag("game").get(0).msg);
    }

    @Test
    public void locationChecks() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(NativeJavaClass.isLocationServiceEnabled());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(NativeJavaClass.isLocationServiceEnabled());
        // GPS alone does not grant access; coarse location permission is enough for
        // isLocationAuthEnabled.
        assertFalse(NativeJavaClass.isLocationAuthEnabled());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(NativeJavaClass.isLocationAuthEnabled());
    }

    @Test
    public void md5AndMagicWindow() throws Exception {
        assertEquals("5d41402abc4b2a76b9719d911017c592", NativeJavaClass.MD5("hello"));
        // A digest whose first byte is below 16 keeps its leading zero.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", NativeJavaClass.MD5("a"));
        // Emitting stores the JSON for getMagicWindowInfo and sends OnMagicWindowCallPull();
        // clearing sets it back to "".
        NativeJavaClass.emitMwCallPull("{\"room\":7}");
        await("OnMagicWindowCallPull()");
        assertEquals("{\"room\":7}", NativeJavaClass.getMagicWindowInfo());
        NativeJavaClass.clearMagicWindowInfo();
        assertEquals("", NativeJavaClass.getMagicWindowInfo());
    }

    @Test
    public void escapeJsInCallbacks() throws Exception {
        NativeJavaClass.emitDialogRes("it's\n\"ok\"");
        // An apostrophe, a newline and double quotes each get a backslash so the value survives
        // inside a single-quoted script string.
        assertEquals("OnDialogRes('it\\'s\\n\\\"ok\\\"')", await("OnDialogRes"));
    }

    @Test
    public void exitNeedsTwoPressesWithin800ms() {
        NativeJavaClass.Exit();
        idle();
        assertEquals("双击返回键将退出游戏", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // Moving mExitTime 900 ms back puts the previous press outside the 800 ms window, so this
        // press shows a second toast again.
        NativeJavaClass.mExitTime = System.currentTimeMillis() - 900;
        NativeJavaClass.Exit();
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // This press comes within 800 ms of the last one, so the exit dialog is shown instead of a
        // toast.
        NativeJavaClass.Exit();
        idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
    }
}
