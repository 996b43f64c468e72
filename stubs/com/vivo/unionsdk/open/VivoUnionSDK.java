/*
 * Stand-in for the vivo union SDK (sign-in, billing, exit dialog). Payment answers unpaid unless a test's own call
 * sets payResult; login answers cancel unless a test's own call set an account; exit asks with a plain two-button
 * dialog. The other calls are recorded in calls, one line each.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VivoUnionSDK {
    public static final int PAY_UNPAID = -1;
    public static int payResult = PAY_UNPAID;
    private static String[] account = null;
    public static final List<String> calls = new ArrayList<>();
    public static VivoPayInfo lastPayInfo = null;
    private static VivoAccountCallback accountCallback = null;

    /** A test's own call: the account (name, openId, token) that login signs in with; null answers cancel. */
    public static void setAccount(String userName, String openId, String authToken) {
        account = userName == null ? null : new String[]{userName, openId, authToken};
    }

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
        if (account != null) {
            accountCallback.onVivoAccountLogin(account[0], account[1], account[2]);
        } else {
            accountCallback.onVivoAccountLoginCancel();
        }
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        lastPayInfo = payInfo;
        calls.add("payV2 " + payInfo.cpOrderNo);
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
