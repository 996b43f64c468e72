/*
 * Plays one audio url at a time. Every player operation is posted to the main looper, so the
 * player, url and listener fields are only touched on that thread. The listener passed with the
 * latest startPlay gets onStart, onStop or onComplete with that clip's url.
 */
package com.prisarex.utils.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Plays one clip at a time on the main thread and tells the listener when it starts, stops or ends.
 */
public class AudioPlayManager {
    private static AudioPlayManager __INS__;
    /**
     * All start and stop work is posted here, so calls from any thread run in order on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player = null;
    private String url;
    private IAudioPlayListener listener;

    public static synchronized AudioPlayManager getInstance() {
        if (__INS__ == null) {
            __INS__ = new AudioPlayManager();
        }
        return __INS__;
    }

    public void startPlay(final Context context, final String url, final IAudioPlayListener listener) {
        handler.post(() -> {
            // Any earlier clip is released silently; its listener gets no onStop or onComplete.
            release();
            this.url = url;
            this.listener = listener;
            player = new MediaPlayer();
            player.setOnCompletionListener(mp -> end());
            // Returning true marks the error as handled, so MediaPlayer does not also fire the
            // completion listener and end runs once.
            player.setOnErrorListener((mp, what, extra) -> {
                end();
                return true;
            });
            try {
                player.setDataSource(url);
                // prepare is synchronous, so a remote url is fetched on the main thread before
                // playback starts.
                player.prepare();
                player.start();
                listener.onStart(url);
            } catch (Exception e) {
                Log.w("Mic", "play failed: " + e);
                // A failed start reports onComplete without an onStart having come first.
                end();
            }
        });
    }

    public void stopPlay() {
        handler.post(() -> {
            // With no clip playing, including after a clip ended, stop does nothing and no onStop
            // is sent.
            if (player != null) {
                release();
                listener.onStop(url);
            }
        });
    }

    private void end() {
        release();
        listener.onComplete(url);
    }

    /**
     * Safe to call twice; the null check makes a second release a no-op.
     */
    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
