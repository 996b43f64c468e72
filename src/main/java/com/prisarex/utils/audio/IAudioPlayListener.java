/*
 * Callbacks from AudioPlayManager, run on the main thread with the clip's url.
 */
package com.prisarex.utils.audio;

public interface IAudioPlayListener {
    void onStart(String url);

    void onStop(String url);

    void onComplete(String url);
}
