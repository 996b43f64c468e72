/*
 * Tests voice chat through NativeJavaClass mic calls backed by AudioMgr. Recording needs
 * RECORD_AUDIO and returns the saved clip path in OnMicOk. Received clips queue for playback, each
 * wrapped in OnMicPlayStart and OnMicPlayEnd. clip gives ShadowMediaPlayer a duration for a URL so
 * playback can finish in the test, and record overlaps recording with playback of another clip.
 */
package com.prisarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Queue;

public class VoiceTest extends AppHarness {
    private static String clip(String name, int ms) {
        // Without this media info ShadowMediaPlayer has no length for the source; the second value
        // is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(name), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return name;
    }

    /** Records for ms while another player's clip starts halfway through. */
    private void record(long ms, boolean cancel) throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        NativeJavaClass.InitMic("me");
        NativeJavaClass.BeginMic();
        Thread.sleep(ms / 2);
        NativeJavaClass.PlayMic(clip("http://h/heard.amr", 100), "t" + ms);
        Thread.sleep(ms - ms / 2);
        if (cancel) {
            NativeJavaClass.CancelMic();
        } else {
            NativeJavaClass.EndMic();
        }
        // Waiting for the heard clip to end means recording and playback have both finished before
        // the caller asserts.
        await("OnMicPlayEnd('t" + ms + "')");
    }

    @Test
    public void loginMic() throws Exception {
        NativeJavaClass.LoginMic("{}");
        await("OnMicLoginOK()");
    }

    @Test
    public void beginMicWithoutPermissionAsksForIt() {
        NativeJavaClass.BeginMic();
        idle();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Without permission, BeginMic only asks for it and never reports a start.
        assertFalse(scripts().contains("OnMicStart()"));
    }

    @Test
    public void recordedClipIsSent() throws Exception {
        record(1200, false);
        List<String> sent = scripts();
        assertTrue(sent.contains("OnMicStart()"));
        String path = sent.stream().filter(s -> s.startsWith("OnMicOk")).findFirst().orElse("none");
        // A finished recording is saved as audio/my_<digits>.amr under the writable path.
        assertTrue(path, path.matches("OnMicOk\\('" + Cocos2dxHelper.getCocos2dxWritablePath() + "/audio/my_\\d+\\.amr'\\)"));
    }

    @Test
    public void shortOrCancelledClipIsNotSent() throws Exception {
        record(500, false);
        // 500 ms is under one second, so a toast is shown instead of sending.
        assertEquals("录音时长小于一秒！", ShadowToast.getTextOfLatestToast());
        record(1500, true);
        // A cancelled 1500 ms recording sends no OnMicOk either.
        assertFalse(scripts().stream().anyMatch(s -> s.startsWith("OnMicOk")));
    }

    @Test
    public void clipsPlayInOrder() throws Exception {
        NativeJavaClass.PlayMic(clip("http://h/1.amr", 300), "t1");
        NativeJavaClass.PlayMic(clip("http://h/2.amr", 300), "t2");
        await("OnMicPlayEnd('t2')");
        List<String> sent = scripts();
        // The second clip starts only after the first ends, so the four scripts alternate in
        // order.
        assertEquals(List.of("OnMicPlayStart('t1')", "OnMicPlayEnd('t1')", "OnMicPlayStart('t2')", "OnMicPlayEnd('t2')"),
                sent.subList(sent.indexOf("OnMicPlayStart('t1')"), sent.size()));
    }

    @Test
    public void stopDuringClipEndsItAndFullQueueDropsNewClips() throws Exception {
        NativeJavaClass.PlayMic(clip("http://h/long.amr", 30000), "t1");
        await("OnMicPlayStart('t1')");
        for (int i = 0; i < 31; i++) {
            NativeJavaClass.PlayMic("http://h/q.amr", "q" + i);
        }
        // The 30000 ms clip keeps the queue busy, and the 31 extra clips produce exactly one queue
        // error log.
        assertEquals(1, ShadowLog.getLogsForTag("Mic").stream().filter(l -> l.msg.startsWith("播放队列异常")).count());
        NativeJavaClass.StopPlayAudio();
        // Stopping ends the current clip with its end script.
        assertEquals("OnMicPlayEnd('t1')", await("OnMicPlayEnd"));
        Field queue = AudioMgr.class.getDeclaredField("playQue");
        queue.setAccessible(true);
        ((Queue<?>) queue.get(AudioMgr.getInstance())).clear();
    }
}
