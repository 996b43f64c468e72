/*
 * Checks start-up behaviour of the app activity. It covers the list of bridge names published
 * through CppPipe, clearing of downloaded remote assets when the stored native version changes,
 * and the rules of NativeJavaClass.compareVersion.
 */
package com.prisarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class StartTest extends AppHarness {
    @Test
    public void startPublishesBridgeList() throws Exception {
        JSONArray list = new JSONArray(CppPipe.DataGet("allowJSInterface"));
        assertEquals("BeginMic", list.getString(0));
        assertTrue(list.toString().contains("\"XLogMgr.init\""));
        assertTrue(list.toString().contains("\"QiniuMgr.UploadDataByHttp\""));
    }

    @Test
    public void checkVersionClearsRemoteAssetsOnce() throws Exception {
        // Start-up has already stored the current version, so a later start clears remote-assets
        // only when the stored value differs.
        assertEquals("1.0.2", Cocos2dxHelper.getStringForKey("lastnativeVersion", ""));
        File assets = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "remote-assets/sub");
        assets.mkdirs();
        new File(assets, "a.js").createNewFile();
        Cocos2dxHelper.setStringForKey("lastnativeVersion", "1.0.1");
        Robolectric.buildActivity(AppActivity.class).setup();
        // Stored 1.0.1 differs from 1.0.2, so the whole remote-assets folder is removed, not just
        // sub.
        assertFalse(assets.getParentFile().exists());
        assets.mkdirs();
        Robolectric.buildActivity(AppActivity.class).setup();
        // The stored version now matches, so a second start leaves the recreated folder alone.
        assertTrue(assets.exists());
    }

    @Test
    public void compareVersionRules() {
        // Segments compare as numbers, so 10 beats 9 and a missing segment counts as 0. A
        // non-numeric segment makes the result -1 whichever side it is on.
        assertEquals(1, NativeJavaClass.compareVersion("1.10", "1.9"));
        assertEquals(0, NativeJavaClass.compareVersion("1.0.0", "1.0"));
        assertEquals(-1, NativeJavaClass.compareVersion("1.0", "1.0.1"));
        assertEquals(-1, NativeJavaClass.compareVersion("1.a", "1.0"));
        assertEquals(-1, NativeJavaClass.compareVersion("1.0", "1.a"));
    }
}
