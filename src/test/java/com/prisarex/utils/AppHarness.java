package com.prisarex.utils;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts AppActivity as the device does and reads the script callbacks from the evalString log. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() {
        SysMgr.__INS__ = null;
        ApkMgr.__INS__ = null;
        AudioMgr.__INS__ = null;
        SystemLocationMgr.__INS__ = null;
        SystemLocationMgr.curLocation = null;
        SystemLocationMgr.curWIFI = null;
        SwitchLineMgr._INS_ = null;
        NativeJavaClass.mExitTime = 0;
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> scripts() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            out.add(item.msg.replace("window.KaNativeBridge.", ""));
        }
        return out;
    }

    /** Runs the main looper, with background work, until a callback that starts with prefix has come. */
    protected static String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            for (String script : scripts()) {
                if (script.startsWith(prefix)) {
                    return script;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + prefix + " in " + scripts());
    }
}
