/*
 * Robolectric tests for force updates, APK download, install and version comparison. They start
 * AppActivity against local HTTP servers from AppHarness. Results are checked through the dialog,
 * started intents, the stored token and the OnDownloadApk script calls.
 */
package com.prisarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.sparrowkwx2dx.maijie.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class ApkUpdateTest extends AppHarness {
    /** Starts the app again with the force-update URL pointing at meta, and waits past the dialog's delay. */
    private AppActivity startWithMeta(String meta) throws Exception {
        // The meta JSON is sent in one piece with no pause.
        String base = serve("/meta.json", meta.getBytes(StandardCharsets.UTF_8), 1, 0);
        // AppActivity reads this key in onCreate and starts the update check when it is set.
        Cocos2dxHelper.setStringForKey("APK::ForceUpdateUrl", base + "/meta.json");
        // A known token lets the tests check whether a forced update clears it.
        Cocos2dxHelper.setStringForKey("user::token", "t");
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The meta fetch runs off the main thread, so the test waits until the server has been
        // hit. In a second call within one test, hits already counts the first fetch, so only the
        // sleep and looper time below do the waiting.
        while (hits.get() == 0) {
            Thread.sleep(20);
        }
        // Real time for the response to be read before the looper is advanced.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        return app;
    }

    @Test
    public void newerVersionForcesUpdate() throws Exception {
        // "1.0.10" must count as newer than the built app's version; comparing parts as numbers
        // makes 10 greater than 2, where comparing text would not.
        AppActivity app = startWithMeta("{\"apk_version\":\"1.0.10\",\"apk_url\":\"https://h/g.apk\",\"apk_content\":\"修复\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复", ((TextView) dialog.findViewById(R.id.dialog_content2)).getText().toString());
        // A forced update clears the stored user token.
        assertEquals("", Cocos2dxHelper.getStringForKey("user::token", ""));
        dialog.findViewById(R.id.btn_update).performClick();
        // The update button opens apk_url and finishes the app.
        assertEquals("https://h/g.apk", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(app.isFinishing());
    }

    @Test
    public void exitButtonFinishes() throws Exception {
        // An empty apk_content still gives a dialog when the version is newer.
        AppActivity app = startWithMeta("{\"apk_version\":\"2.0\",\"apk_url\":\"https://h/g.apk\",\"apk_content\":\"\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(app.isFinishing());
        // Exit finishes the app without opening anything.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sameVersionOrIncompleteMetaShowsNothing() throws Exception {
        // Version "1.0.2" gets no dialog.
        startWithMeta("{\"apk_version\":\"1.0.2\",\"apk_url\":\"https://h/g.apk\",\"apk_content\":\"\"}");
        assertNull(ShadowDialog.getLatestDialog());
        // A higher version without apk_url and apk_content shows nothing and keeps the token.
        startWithMeta("{\"apk_version\":\"9.0\"}");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("t", Cocos2dxHelper.getStringForKey("user::token", ""));
    }

    @Test
    public void downloadReportsProgressThenPath() throws Exception {
        // 8192 bytes sent as four 2048-byte pieces, 10 ms apart.
        String base = serve("/game.apk", new byte[8192], 4, 10);
        NativeJavaClass.DownloadApk(base + "/game.apk");
        // The download goes to a folder named after the package under external storage.
        File apk = new File(Environment.getExternalStorageDirectory(), "com.sparrowkwx2dx.maijie/game.apk");
        assertEquals("OnDownloadApk('success','" + apk.getAbsolutePath() + "')", await("OnDownloadApk('success'"));
        assertEquals(8192, apk.length());
        // The final progress call carries escaped JSON: 100 percent with downloaded and total both
        // 8192.
        assertTrue(scripts().contains("OnDownloadApk('loading','{\\\"progress\\\":100,\\\"downloaded\\\":8192,\\\"total\\\":8192}')"));
    }

    @Test
    public void unreachableOrCancelledDownloadFails() throws Exception {
        // Nothing listens on port 9 of localhost, so the connection fails and reports the url.
        NativeJavaClass.DownloadApk("http://127.0.0.1:9/game.apk");
        assertEquals("OnDownloadApk('fail','http://127.0.0.1:9/game.apk')", await("OnDownloadApk('fail'"));
        // The server only answers /game.apk, so /missing.apk gets a 404, which must also report
        // fail.
        String missing = serve("/game.apk", new byte[1], 1, 0) + "/missing.apk";
        NativeJavaClass.DownloadApk(missing);
        await("OnDownloadApk('fail','" + missing);
        // 40000 bytes in twenty 2000-byte pieces, 100 ms apart, take about two seconds, leaving
        // time to cancel after the first progress call.
        String url = serve("/slow.apk", new byte[40000], 20, 100) + "/slow.apk";
        NativeJavaClass.DownloadApk(url);
        await("OnDownloadApk('loading'");
        NativeJavaClass.CancelDownloadApk(url);
        // url.split(":")[2] is "PORT/slow.apk", so the prefix matches only this server's fail and
        // not the earlier one for missing.apk.
        assertEquals("OnDownloadApk('fail','" + url + "')", await("OnDownloadApk('fail','http://127.0.0.1:" + url.split(":")[2]));
        // None of the three downloads may report success.
        assertFalse(scripts().stream().anyMatch(s -> s.startsWith("OnDownloadApk('success'")));
    }

    @Test
    public void installStartsViewIntentWithContentUri() {
        // The file does not need to exist; the uri is built from the path.
        File apk = new File(Environment.getExternalStorageDirectory(), "com.sparrowkwx2dx.maijie/game.apk");
        NativeJavaClass.InstallApk(apk.getAbsolutePath());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The external storage root appears in the uri as the "external" segment under the
        // package's fileprovider authority.
        assertEquals("content://com.sparrowkwx2dx.maijie.fileprovider/external/com.sparrowkwx2dx.maijie/game.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void compareVersionRules() {
        ApkMgr mgr = ApkMgr.getInstance();
        // Parts compare as numbers: 10 is greater than 9, so the result is 1.
        assertEquals(1, mgr.compareVersion("1.10", "1.9"));
        // Missing trailing parts count as 0, so these versions are equal.
        assertEquals(0, mgr.compareVersion("1.0.0", "1.0"));
        assertEquals(-1, mgr.compareVersion("1.0", "1.0.0.1"));
        // The test expects a part that is not a number to rank below 0.
        assertEquals(-1, mgr.compareVersion("1.x", "1.0"));
    }
}
