/*
 * The game's main activity. On create it starts the bridge, runs version and force-update checks,
 * and sets up location and line switching. It also asks for microphone permission and forwards
 * permission results to the location manager.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.prisarex.utils.ApkMgr;
import com.prisarex.utils.NativeJavaClass;
import com.prisarex.utils.SwitchLineMgr;
import com.prisarex.utils.SystemLocationMgr;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Public static, so other code can read the store channel without holding the activity.
     */
    public static String channel = "vivo";
    /**
     * Request code for the microphone permission request.
     */
    static final int REQUEST_RECORD_AUDIO = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: the Cocos base sets up the engine and mFrameLayout, which SwitchLineMgr
        // uses below.
        super.onCreate(savedInstanceState);
        NativeJavaClass.allowJSInterface();
        NativeJavaClass.CheckVersion();
        // ApkMgr is initialised with this activity before CheckForceUpdate uses it.
        ApkMgr.getInstance().init(this);
        String forceUpdateUrl = Cocos2dxHelper.getStringForKey("APK::ForceUpdateUrl", "");
        // An empty stored URL means no force-update check.
        if (!forceUpdateUrl.isEmpty()) {
            ApkMgr.getInstance().CheckForceUpdate(forceUpdateUrl);
        }
        SystemLocationMgr.getInstance().initMgr(this);
        SwitchLineMgr.getInstance(this, mFrameLayout);
    }

    /**
     * Returns true when the permission is already granted. Otherwise it only starts the request
     * and returns false, so the caller must ask again later.
     */
    public boolean verifyRecordAudioPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is passed on to the location manager, including the microphone request.
        SystemLocationMgr.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
