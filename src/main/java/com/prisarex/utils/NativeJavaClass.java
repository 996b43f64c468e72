/*
 * Bridges the Cocos2d-x JavaScript layer and Android through static methods that the script side
 * calls by name. allowJSInterface publishes the list of callable names to CppPipe as one JSON
 * string. Results flow back through the emit methods. Each one formats a window.KaNativeBridge
 * call, passes its arguments through escapeJs, and evaluates the script on the GL thread via
 * runOnGLThread. Work that needs the UI thread goes through runOnUiThread. Shared static state is
 * the Handler used by exitGame, mExitTime for the double-press exit, and the MwJsonStr buffer read
 * by the script side. Nearly every method casts getContext() to AppActivity, so the current
 * context must be that activity.
 */
package com.prisarex.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import com.vivo.VivoSign;
import com.vivo.ad.AdHelper;
import com.vivo.bean.OrderBean;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.vivo.util.VivoUnionHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MyApplication;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeJavaClass {

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that first
     * initializes this class, and exitGame's posts run there.
     */
    static Handler handler = new Handler();

    /**
     * The emit methods share one pattern: hop onto the GL thread, where the script engine runs,
     * then evaluate a callback on window.KaNativeBridge. This one takes no arguments, so nothing
     * needs escaping.
     */
    public static void emitMicFail()
    {
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String js = String.format("window.KaNativeBridge.OnMicFail()");
                Log.e("Mic",js);
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    /**
     * Collects the callable names in a JSONArray and hands its serialized text to CppPipe under
     * the key allowJSInterface. Dotted names such as XLogMgr.init are stored exactly as written.
     * The array keeps the order of the put calls.
     */
    public static void allowJSInterface()
    {
        JSONArray arr = new JSONArray();
        arr.put("BeginMic");
        arr.put("CancelMic");
        arr.put("EndMic");
        arr.put("ApplyAuth");
        arr.put("LoginWx");
        arr.put("playAD");
        arr.put("PlayMic");
        arr.put("doVivoArgeeprivacy");
        arr.put("ShareText");
        arr.put("ShareTimeLineText");
        arr.put("ShareURL");
        arr.put("ShareTimeLineURL");
        arr.put("ShareImage");
        arr.put("ShareTimeLineImage");
        arr.put("DownloadApk");
        arr.put("InstallApk");
        arr.put("GetLocalVersionCode");
        arr.put("GetLocalVersionName");
        arr.put("GetLocalPackageName");
        arr.put("OpenUrl");
        arr.put("OpenCallPhone");
        arr.put("KaLog");
        arr.put("Dialog");
        arr.put("Toast");
        arr.put("Exit");
        arr.put("GetNetInfo");
        arr.put("GetDeviceKey");
        arr.put("GetBatteryInfo");
        arr.put("Vibrate");
        arr.put("copyStringToPasteboard");
        arr.put("getClipboardContent");
        arr.put("getWechatApi");
        arr.put("PostBugly");
        arr.put("WechatPay");
        arr.put("getMagicWindowInfo");
        arr.put("clearMagicWindowInfo");
        arr.put("InitMic");
        arr.put("LoginMic");
        arr.put("LogoutMic");
        arr.put("GetMapInfo");
        arr.put("JumpGPSServiceSetting");
        arr.put("JumpGPSAuthSetting");
        arr.put("writeToSDCard");
        arr.put("readFromSDCard");
        arr.put("getUniqueId");
        arr.put("LoginWeb");
        arr.put("getChannel");
        arr.put("getWxAppid");
        arr.put("loginVivo");
        arr.put("vivoPay");
        arr.put("exitGame");
        arr.put("ExecScript");
        arr.put("XLogMgr.init");
        arr.put("XLogMgr.debug");
        arr.put("XLogMgr.info");
        arr.put("XLogMgr.warn");
        arr.put("XLogMgr.error");
        arr.put("XLogMgr.flush");
        arr.put("XLogMgr.flushSync");
        arr.put("XLogMgr.close");
        arr.put("QiniuMgr.UploadFile");
        arr.put("QiniuMgr.UploadDataByHttp");
        // JSONArray.toString produces compact JSON text, for example ["BeginMic","CancelMic",...],
        // so the receiver gets a single string rather than separate entries.
        CppPipe.DataSet("allowJSInterface", arr.toString());
    }

    /**
     * Returns AppActivity's stored context. Callers cast it to AppActivity to reach runOnGLThread,
     * runOnUiThread and startActivityForResult, so those casts hold only while that activity is
     * the stored context.
     */
    public static Context getContext() {
        return AppActivity.getContext();
    }

    /**
     * Gives the application context, which outlives the activity. getSystemService uses it, and so
     * does OpenUrl when it starts activities.
     */
    public static Context getApplicationContext()
    {
        return AppActivity.getContext().getApplicationContext();
    }

    public static void PostBugly(int level, String tag, String desc, String backTrace, Map<String, String> categories)
    {

    }
    public static void PostBugly(int level, String tag, String desc, String backTrace)
    {

    }

    /**
     * Looks the service up on the application context and returns it untyped. Callers cast the
     * result to the manager type they expect, for example CLIPBOARD_SERVICE to
     * android.text.ClipboardManager.
     */
    public static Object getSystemService(String name)
    {
        Context context = AppActivity.getContext().getApplicationContext();
        return context.getSystemService(name);
    }

    public static void ShowTransitionMask()
    {
        Log.w("mask", "显示mask");
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /**
                 * 在这填写显示MASK的代码
                 */
            }
        });
    }

    public static void HideTransitionMask()
    {
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /**
                 *  在这填写隐藏MASK的代码
                 */
            }
        });
    }

    public static String getWritablePath() {
        return Cocos2dxHelper.getCocos2dxWritablePath();
    }

    /**
     * Holds the time of the last back press that showed the exit prompt. It starts at 0, so the
     * first press is always far more than 800 ms later and always shows the toast.
     */
    static long mExitTime = 0;
    /**
     * Two calls within 800 ms exit the game. Example: a call at t=10000 shows the toast and stores
     * 10000. A call at t=10500 gives 500 < 800, so exitGame runs. A second call at t=10900 instead
     * gives 900 ≥ 800, so the toast shows again and the stored time becomes 10900.
     */
    public static void Exit(){
        if (System.currentTimeMillis() - mExitTime < 800) {
            exitGame();
        } else {
            Toast("双击返回键将退出游戏");
            mExitTime = System.currentTimeMillis();
        }
    }

    static void ApplyAuth() {
    }
    public static void onQiniuUploadSuccess(final String url)
    {
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The URL is escaped so quotes or backslashes in it cannot end the single-quoted
                // script literal early.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.KaNativeBridge.OnQiniuUploadSuccess('%s')",escapeJs(url)));
            }
        });
    }

    public static void onQiniuUploadFail(final String desc){
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.KaNativeBridge.OnQiniuUploadFail('%s')",escapeJs(desc)));
            }
        });
    }

    /**
     * Baseline version for CheckVersion. It is also the default when no native version has been
     * recorded yet.
     */
    static String forceVersion = "1.0.1";
    /**
     * Compares dotted numeric versions and returns 1, 0 or -1. Components are compared as
     * integers, so "1.10" vs "1.9" gives 10-9=1, which returns 1. Identical strings return 0
     * before any parsing.
     */
    public static int compareVersion(String v1, String v2){
        if (v1.equals(v2)) {
            return 0;
        }
        String[] v1Array = v1.split("\\.");
        String[] v2Array = v2.split("\\.");

        int diff = 0;
        int minLen = Math.min(v1Array.length, v2Array.length);
        int pos = 0;

        try {
            // Stops at the first component that differs, or at the end of the shorter array. pos
            // then marks where the trailing components begin.
            while (diff == 0 && pos < minLen) {
                diff = Integer.parseInt(v1Array[pos]) -
                        Integer.parseInt(v2Array[pos]);
                pos++;
            }
            if (diff == 0) {
                for (int index = pos; index < v1Array.length; index++) {
                    if (Integer.parseInt(v1Array[index]) > 0) {
                        return 1;
                    }
                }
                for (int index = pos; index < v2Array.length; index++) {
                    if (Integer.parseInt(v2Array[index]) > 0) {
                        return -1;
                    }
                }
                return 0;
            } else {
                return diff > 0 ? 1 : -1;
            }
        } catch (NumberFormatException ex) {
            // Any component that is not an integer, such as "1.a", lands here and returns -1
            // whichever side it is on.
            return -1;
        }
    }

    /**
     * Clears the downloaded remote-assets directory once, when the installed version first moves
     * above forceVersion from a recorded version at or below it. Example: stored "1.0.1" and
     * installed "1.0.2" gives compare(1.0.2, 1.0.1)=1 > 0 and compare(1.0.1, 1.0.1)=0 ≤ 0, so the
     * directory is cleared. On the next launch the stored value is "1.0.2", the second test fails,
     * and nothing is cleared.
     */
    public static void CheckVersion(){
        String nowVersion = GetLocalVersionName();
        // On first run the key is absent, so the default forceVersion makes the recorded version
        // count as at or below the baseline.
        String lastNativeVersion = Cocos2dxHelper.getStringForKey("lastnativeVersion", forceVersion);
        if(lastNativeVersion == null || lastNativeVersion == "")
            lastNativeVersion = forceVersion;
        String remotePath = Cocos2dxHelper.getCocos2dxWritablePath() + "/remote-assets";
        if(compareVersion(nowVersion,forceVersion) > 0 && compareVersion(lastNativeVersion,forceVersion) <= 0){
            File file = new File(remotePath);
            if(file.exists() && file.isDirectory()){
                try{
                    // SysMgr.clearDir empties the tree first, because File.delete removes a
                    // directory only when it is empty.
                    SysMgr.getInstance().clearDir(file);
                    file = new File(remotePath);
                    if(file.exists() && file.isDirectory()){
                        file.delete();
                    }
                }catch (Exception e){

                }

            }
        }
        // Runs on every call, after the check and even when deletion threw, so a failed clear is
        // not retried on a later launch.
        Cocos2dxHelper.setStringForKey("lastnativeVersion",nowVersion);
    }

    /**
     * The copy is posted to the UI thread, so the returned 1 comes back before the text is
     * actually on the clipboard.
     */
    public static int copyStringToPasteboard(final String message){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(message);
            }
        });
        return 1;
    }

    /**
     * Reads synchronously on the calling thread. It returns "" when the clipboard holds no text.
     */
    public static String getClipboardContent(){
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if(clip.hasText()){
           return clip.getText().toString();
        }
        return "";
    }

    /**
     * Starts the launcher activity of the package named in the ComponentName as a new task. If
     * that activity is not installed, ActivityNotFoundException is swallowed and the call does
     * nothing.
     */
    public static void getWechatApi(){
        ((AppActivity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
    }

    public static void KaLog(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static String GetNetInfo() {
        return NetMgr.getInstance().GetNetInfo();
    }

    public static String GetDeviceKey() {
        return SysMgr.getInstance().GetImei();
    }

    public static String GetBatteryInfo() {
        return SysMgr.getInstance().GetBatteryInfo();
    }

    public static void Vibrate(int milliseconds) {
        SysMgr.getInstance().Vibrate(milliseconds);
    }

    public static String GetLocalVersionCode() {
        // Formats the version code as a decimal string, so the script side always gets text.
        return String.format("%d", SysMgr.getInstance().getVersionCode());
    }

    public static String GetAvailableInternalMemorySize() {return String.format("%d", SysMgr.getInstance().getAvailableInternalMemorySize()); }
    public static String GetLocalVersionName() {
        return SysMgr.getInstance().getVersionName();
    }

    public static String GetLocalPackageName() {
        return SysMgr.getInstance().getPackName();
    }

    /**
     * Toast.makeText needs a thread with a Looper, so creating and showing the toast is posted to
     * the UI thread.
     */
    public static void Toast(final String tex)
    {
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppActivity.getContext(),tex,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a modal two-button dialog and returns at once. The answer reaches the script later
     * through emitDialogRes, as "yes" or "no".
     */
    public static void Dialog(final String msg) {

        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dlg = new AlertDialog.Builder(AppActivity.getContext());
                dlg.setMessage(msg);
                // Back presses and outside taps cannot dismiss it, so the dialog closes only
                // through a button, and each button emits its result.
                dlg.setCancelable(false);

                dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        emitDialogRes("yes");
                        dialog.cancel();
                    }
                });

                dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        emitDialogRes("no");
                        dialog.cancel();
                    }
                });

                dlg.show();
            }
        });
    }

    public static void emitDialogRes(final String res) {
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.KaNativeBridge.OnDialogRes('%s')", escapeJs(res)));
            }
        });
    }
    public static void LoginWeb(String sJson, boolean isLogin) throws JSONException {
        Log.d("LoginWeb", "LoginWeb: " + sJson);

    }

    public static void LoginWx() {
        Log.i("wx", "试图拉起微信");
    }

    /**
     * uidJson is not read. The whole check is handed to AudioMgr.checkLogin.
     */
    public static void LoginMic(String uidJson) {
        AudioMgr.getInstance().checkLogin();
    }

    public static void emitInstalledWxRes() {
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.KaNativeBridge.OnWxInstalled()"));
            }
        });
    }

    public static void emitLoginWxCancel() {
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.KaNativeBridge.OnWxLoginCancel()"));
            }
        });
    }

    public static void emitLoginWxRes(final String code) {
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.KaNativeBridge.OnWxLogin('%s')", escapeJs(code)));
            }
        });
    }

    public static void emitWxMsgRes(final String errCode, final String trans) {
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Arguments keep their order, errCode then trans, as the two quoted script
                // parameters.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.KaNativeBridge.OnShareWxResult( '%s' , '%s')", escapeJs(errCode), escapeJs(trans)));
            }
        });
    }

    static void ShareText(String sJson) {
        try
        {
            // A missing title or text makes getString throw JSONException. The catch below
            // swallows it, and the method returns without any effect.
            JSONObject obj = new JSONObject(sJson);
            String title = obj.getString("title");
            String text = obj.getString("text");
            String transaction = (obj.has("transaction")) ?  obj.getString("transaction") : "" ;
        }catch (Exception e){
        }
    }

    static void ShareTimeLineText(String sJson) {
        try
        {
            JSONObject obj = new JSONObject(sJson);
            String title = obj.getString("title");
            String text = obj.getString("text");
            String transaction = (obj.has("transaction")) ?  obj.getString("transaction") : "" ;
        }catch (Exception e){
        }
    }

    static void ShareURL(String sJson) {
        try
        {
            JSONObject obj = new JSONObject(sJson);
            String title = obj.getString("title");
            String url = obj.getString("url");
            String text = obj.getString("text");
            String transaction = (obj.has("transaction")) ?  obj.getString("transaction") : "" ;
        }catch (Exception e){
        }
    }

    static void ShareTimeLineURL(String sJson) {
        try
        {
            JSONObject obj = new JSONObject(sJson);
            String title = obj.getString("title");
            String url = obj.getString("url");
            String text = obj.getString("text");
            String transaction = (obj.has("transaction")) ?  obj.getString("transaction") : "" ;
        }catch (Exception e){
        }
    }

    static void ShareImage(String sJson) {
        try
        {
            JSONObject obj = new JSONObject(sJson);
            String title = obj.getString("title");
            String path = obj.getString("path");
            String transaction = (obj.has("transaction")) ?  obj.getString("transaction") : "" ;

            // Look for the image as given, then under the writable path, then in the files dir
            File imageFile = new File(path);
            if (imageFile.exists()) {
                imageFile.getAbsolutePath();
                return;
            }

            // The writable path and the given path are joined by plain string concatenation, with
            // no separator added between them.
            imageFile = new File(Cocos2dxHelper.getCocos2dxWritablePath() + path);
            if (imageFile.exists()) {
                imageFile.getAbsolutePath();
                return;
            }

            // The File(parent, child) constructor inserts the separator itself, unlike the
            // concatenation above.
            imageFile = new File(AppActivity.getContext().getFilesDir(), path);
            if (imageFile.exists()) {
                imageFile.getAbsolutePath();
                return;
            }
        }catch (Exception e){
        }
    }

    static void ShareTimeLineImage(String sJson) {
        try
        {
            JSONObject obj = new JSONObject(sJson);
            String title = obj.getString("title");
            String path = obj.getString("path");
            String transaction = (obj.has("transaction")) ?  obj.getString("transaction") : "" ;

            // Searches the same three places in the same order as ShareImage: the path as given,
            // the writable path plus path, then the files directory.
            File imageFile = new File(path);
            if (imageFile.exists()) {
                imageFile.getAbsolutePath();
                return;
            }

            imageFile = new File(Cocos2dxHelper.getCocos2dxWritablePath() + path);
            if (imageFile.exists()) {
                imageFile.getAbsolutePath();
                return;
            }

            imageFile = new File(AppActivity.getContext().getFilesDir(), path);
            if (imageFile.exists()) {
                imageFile.getAbsolutePath();
                return;
            }
        }catch (Exception e){
        }
    }

    public static void playAD(String jsonStr){
        // Ad parameters are set from the JSON before loadAd, which works on whatever initAdParams
        // stored.
        AdHelper.getInstance().initAdParams(jsonStr);
        AdHelper.getInstance().loadAd();

    }
    public static void emitADClose(final String adid){
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.KaNativeBridge.OnBuAdPlayClose('%s')",escapeJs(adid)));
            }
        });
    }
    public static void emitADVerify(final String adid){
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.KaNativeBridge.OnBuAdPlayVerify('%s')",escapeJs(adid)));
            }
        });
    }
    public static void emitADError(final String adid){
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.KaNativeBridge.OnBuAdError('%s')",escapeJs(adid)));
            }
        });
    }
    public static void emitADSkip(final String adid){
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.KaNativeBridge.OnBuAdPlaySkip('%s')",escapeJs(adid)));
            }
        });
    }
    public static void emitMagicWindowRsp(final String jsonStr){
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.KaNativeBridge.OnMagicWindowRsp('%s')",escapeJs(jsonStr)));
            }
        });
    }
    /**
     * Stores the payload before checking for a context, so the data is kept even when no activity
     * exists yet. The script is then only notified, and it pulls the data through
     * getMagicWindowInfo.
     */
    public static void emitMwCallPull(String jsonStr){
        MwJsonStr = jsonStr;
        if(getContext() == null) return;
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.KaNativeBridge.OnMagicWindowCallPull()"));
            }
        });
    }

    public static String getMagicWindowInfo(){
        return MwJsonStr;
    }
    /**
     * Resets to "" rather than null, so later getMagicWindowInfo calls still return a string.
     */
    public static void clearMagicWindowInfo(){
        MwJsonStr = "";
    }
    /**
     * Written by emitMwCallPull and read or reset by getMagicWindowInfo and clearMagicWindowInfo.
     * It starts as "".
     */
    public static String MwJsonStr = "";
    public static boolean isLocationServiceEnabled()
    {
        // Checks only the GPS provider. Network-based location being on does not make this return
        // true.
        LocationManager locationManager = (LocationManager)Cocos2dxHelper.getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isLocationAuthEnabled()
    {
        // Checks only ACCESS_COARSE_LOCATION for this process and package. Any result other than
        // granted logs a note and returns false.
        int result = PermissionChecker.checkPermission(Cocos2dxHelper.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, android.os.Process.myPid(), android.os.Process.myUid(), getApplicationContext().getPackageName());
        if(result != PackageManager.PERMISSION_GRANTED)
        {
            KaLog("map","定位权限未开");
            return false;
        }
        return true;
    }

    static void JumpGPSServiceSetting(){//GPS Service Setting
        // Request code 0 is passed, but this class does not read the activity result.
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ((AppActivity)getContext()).startActivityForResult(intent, 0);
    }

    static void JumpGPSAuthSetting(){//GPS Authorization Setting
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI opens the details screen for this app's own package.
        intent.setData(Uri.parse("package:" + AppActivity.getContext().getPackageName()));
        ((AppActivity)getContext()).startActivityForResult(intent, 0);
    }

    static void GetMapInfo(){
        // Starts a lookup in SystemLocationMgr and returns nothing here.
        SystemLocationMgr.getInstance().getLocation();
    }
    static void emitMapInfo(final String info){
        // Logs the raw text before escaping. The script receives the escaped copy built below.
        KaLog("map",info);

        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String js = String.format("window.KaNativeBridge.OnMapInfo('%s')",escapeJs(info));
                Log.i("map",js);
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    static void emitSystemMapInfo(final String info){
        KaLog("map",info);

        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String js = String.format("window.KaNativeBridge.OnSystemMapInfo('%s')",escapeJs(info));
                Log.i("map",js);
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    /// 微信支付相关

    public static void WechatPay(String json)
    {
        // Hands the raw JSON string on to WechatMgr without parsing it here.
        WechatMgr.getInstance().Pay(json);
    }

    public static void emitPayRes(final String err,final String des)
    {
        KaLog("map",err);
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.KaNativeBridge.OnPayRes('%s','%s')",escapeJs(err),escapeJs(des)));
            }
        });
    }

    public static void PingppPay(String json){
    }

    /// 语音功能
    public static void InitMic(String userName)
    {
        Log.i("Mic", "初始化Audio");
        // Only obtains the AudioMgr instance. userName is not read.
        AudioMgr.getInstance();
    }


    public static void BeginMic()
    {
        Log.i("Mic", "BeginMic");
        AudioMgr.getInstance().startRecord();
    }

    public static void EndMic()
    {
        Log.i("Mic", "EndMic");
        // EndMic and CancelMic differ only in the flag given to stopRecord: false here, true in
        // CancelMic.
        AudioMgr.getInstance().stopRecord(false);
    }

    public static void CancelMic()
    {
        Log.i("Mic", "CancelMic");
        AudioMgr.getInstance().stopRecord(true);
    }

    public static void emitOnMicLoginOK(){
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {

                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.KaNativeBridge.OnMicLoginOK()"));
            }
        });
    }

    public static void emitMicStart(){
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String js = String.format("window.KaNativeBridge.OnMicStart()");
                Log.i("Mic",js);
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }



    public static void emitMicUrl(final String url){
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String js = String.format("window.KaNativeBridge.OnMicOk('%s')",escapeJs(url));
                Log.i("Mic",js);
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }


    public static void LogoutMic()
    {

    }

    public static void PlayMic(String url,String tid)
    {
        Log.i("Mic", "PlayMic");
        // The parameters are passed in swapped order, tid first and url second, to match
        // playAudio's signature.
        AudioMgr.getInstance().playAudio(tid,url);
    }

    public static void StopPlayAudio()
    {
        Log.i("Mic", "StopPlayAudio");
        AudioMgr.getInstance().stopPlay();
    }

    public static void emitMicPlayStart(final String tid){
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String js = String.format("window.KaNativeBridge.OnMicPlayStart('%s')",escapeJs(tid));
                Log.i("Mic",js);
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    public static void emitMicPlayEnd(final String tid){
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String js = String.format("window.KaNativeBridge.OnMicPlayEnd('%s')",escapeJs(tid));
                Log.i("Mic",js);
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    static void OpenQiYu() {
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void exitGame() {

        // Posted to the static handler, so the exit prompt runs on that handler's looper thread
        // whichever thread called.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // VivoUnionSDK shows its own exit confirmation. Confirming finishes the activity
                // and then kills the process after 100 ms. Cancelling does nothing, so the game
                // keeps running.
                VivoUnionSDK.exit((AppActivity) getContext(), new VivoExitCallback() {
                    @Override
                    public void onExitConfirm() {
                        ((AppActivity)getContext()).finish();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }, 100);
                    }

                    @Override
                    public void onExitCancel() {

                    }
                });
            }
        });
    }

    /**
     * 读写功能
     */
    public static int writeToSDCard(String path,String text) {
        return  SDCardMgr.writeToSDCard(path, text);
    }

    /**
     * 读取
     */
    public static String readFromSDCard(String path)
    {
        return SDCardMgr.readFromSDCard(path);
    }

    public static String getUniqueId() {
        // Computes the id from the activity context and logs it at debug level before returning
        // it.
        String deviceId =  DeviceIdUtil.getDeviceId(AppActivity.getContext());
        Log.d("uniqueId",deviceId);
        return deviceId;
    }

    public static void emitLegendToPay(final String url,final String payType){
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.KaNativeBridge.OnLegendToPay('%s' , '%s')",escapeJs(url),escapeJs(payType)));
            }
        });
    }

    public static String  getChannel(){
        // Reads AppActivity's static channel field directly, so it returns whatever that field
        // holds at call time.
        return AppActivity.channel;
    }

    public static String  getWxAppid(){
        return WechatMgr.getInstance().getWxAppid();
    }



    public static void loginVivo(){
        VivoUnionHelper.login((AppActivity)getContext());
    }

    public static void vivoPay(String sJson){
        // Expects JSON with body, order, url, price, signature, openId and payType. A missing key
        // throws JSONException, which the catch swallows, and no payment starts.
        Log.d("vivoPay", sJson.toString());
        try
        {
            JSONObject obj = new JSONObject(sJson);
            String body = obj.getString("body");
            String order = obj.getString("order");
            String url = obj.getString("url");
            String price = obj.getString("price");
            // These three values are read only so that a missing key aborts the call. They are not
            // used afterwards.
            obj.getString("signature");
            obj.getString("openId");
            obj.getInt("payType");
            // body fills two of the OrderBean arguments. The pay info is then built with
            // VivoUnionHelper.openID, not the openId from the JSON.
            OrderBean orderBean = new OrderBean(order, url, price, body, body);
            VivoPayInfo payInfo = VivoSign.createPayInfo(VivoUnionHelper.openID, orderBean);
            VivoUnionHelper.payV2((AppActivity)getContext(), payInfo, VivoUnionHelper.getPayCallBack());
        }catch (Exception e){
        }
    }

    public static void doVivoArgeeprivacy(){
        // Records the privacy agreement first, then initializes the SDK with the application
        // instance.
        VivoUnionHelper.privacyAgreed(getContext());
        VivoUnionHelper.initSdk(MyApplication.getInstance(), false);
    }

    /**
     * Hashes the UTF-8 bytes of the input with MD5 and returns 32 lowercase hex characters, two
     * per digest byte. It returns null if the algorithm or encoding is unavailable.
     */
    public static String MD5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking turns the signed byte into 0–255, for example -1 becomes 255, which is
            // written as "ff".
            int value = b & 0xff;
            // Single-digit values get a leading zero so every byte takes two characters. Byte 0x0a
            // becomes "0a", not "a".
            if (value < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(value));
        }
        return hex.toString();
    }

    public static void OpenUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
        // context, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    public static void DownloadApk(String url) {
        ApkMgr.getInstance().downloadApk(url);
    }

    public static void InstallApk(String path) {
        ApkMgr.getInstance().InstallApk(path);
    }

    public static void CancelDownloadApk(String url) {
        // The url argument is not read. Cancellation is whatever ApkMgr's single cancelDownloadApk
        // does.
        ApkMgr.getInstance().cancelDownloadApk();
    }

    static void emitDownloadApk(final String code, final String extend){
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String js = String.format("window.KaNativeBridge.OnDownloadApk('%s','%s')",escapeJs(code),escapeJs(extend));
                Log.i("emitDownloadApk",js);
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    static void emitBatteryChange(final String sJson){
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String js = String.format("window.KaNativeBridge.OnSysBatteryInfoRsp('%s')",escapeJs(sJson));
                Log.i("emitBatteryChange",js);
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    public static void OpenCallPhone(String phone) {
        // SysMgr builds the intent, and it is started from the activity context.
        Intent intent = SysMgr.getInstance().callPhone(phone);
        getContext().startActivity(intent);
    }

    public static void emitReloadUrl(final String url){
        ((AppActivity)getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.KaNativeBridge.OnReloadUrl('%s')",escapeJs(url)));
            }
        });
    }

    public static void ExecScript(String script){
    }

    static void clearUserInfo(){
    }

    static void setUserInfo(String userId, String userName){
    }

    /**
     * Escapes a string so it can sit inside the single-quoted literals the emit methods build. For
     * example, it's becomes it\'s and a newline becomes the two characters \n. A null input
     * returns null, which String.format then writes as null, so the script receives the text
     * 'null'.
     */
    private static String escapeJs(String s) {
        if (s == null) {
            return null;
        }
        // Sixteen extra characters of capacity leave room for a few escapes before the builder has
        // to grow.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
