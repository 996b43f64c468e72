/*
 * Stand-in for the vivo union SDK (sign-in, billing, exit dialog). Payment answers unpaid unless a test's own call
 * sets payResult; login and exit ask with a plain two-button dialog. "Sign in" signs in the stand-in's local account:
 * a fixed user name, an openId made once and kept in the stand-in's own SharedPreferences, a new token each time.
 * The other calls are recorded in calls, one line each.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VivoUnionSDK {
    public static final int PAY_UNPAID = -1;
    public static int payResult = PAY_UNPAID;
    public static final String USER_NAME = "vivo-player";
    public static final List<String> calls = new ArrayList<>();
    public static VivoPayInfo lastPayInfo = null;
    private static VivoAccountCallback accountCallback = null;

    public static void onPrivacyAgreed(Context context) {
        calls.add("onPrivacyAgreed");
    }

    public static void setDynamicShortcuts(Context context, boolean enable, DynamicShortcutsCallback callback) {
        calls.add("setDynamicShortcuts " + enable);
        callback.onDynamicShortcutsStatus(enable ? 1 : 0);
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        calls.add("login");
        final SharedPreferences prefs = activity.getSharedPreferences("vivo_unionsdk_standin", Context.MODE_PRIVATE);
        new AlertDialog.Builder(activity)
                .setMessage("Sign in to vivo as " + USER_NAME + "?")
                .setCancelable(false)
                .setPositiveButton("Sign in", (dialog, which) -> {
                    String openId = prefs.getString("openId", null);
                    if (openId == null) {
                        openId = UUID.randomUUID().toString().replace("-", "");
                        prefs.edit().putString("openId", openId).apply();
                    }
                    accountCallback.onVivoAccountLogin(USER_NAME, openId, UUID.randomUUID().toString());
                })
                .setNegativeButton("Cancel", (dialog, which) -> accountCallback.onVivoAccountLoginCancel())
                .show();
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        lastPayInfo = payInfo;
        calls.add("payV2 " + payInfo.cpOrderNo);
        // The callback answers at once with payResult and no payment screen is shown, unlike the
        // vivo SDK, which opens its own pay screen and answers later.
        callback.onVivoPayResult(payResult, new OrderResultInfo(payInfo.cpOrderNo));
    }

    public static void payNowV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback, int tradeType) {
        lastPayInfo = payInfo;
        calls.add("payNowV2 " + payInfo.cpOrderNo + " " + tradeType);
        callback.onVivoPayResult(payResult, new OrderResultInfo(payInfo.cpOrderNo));
    }

    public static void queryMissOrderResult(String cpOrderNumber) {
        calls.add("queryMissOrderResult " + cpOrderNumber);
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        calls.add("reportRoleInfo");
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        // The handler is not kept here, so process is never called.
        calls.add("registerMissOrderEventHandler");
    }

    public static void reportOrderComplete(List<String> cpOrderNumbers, boolean distinctInvoke) {
        calls.add("reportOrderComplete " + cpOrderNumbers + " " + distinctInvoke);
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setCancelable(false)
                .setPositiveButton("Exit", (dialog, which) -> callback.onExitConfirm())
                .setNegativeButton("Cancel", (dialog, which) -> callback.onExitCancel())
                .show();
    }
}
