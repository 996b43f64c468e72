/*
 * Records the microphone to an AMR narrowband file at a given path. startRecord sets up and starts
 * a MediaRecorder, or reports a mic failure to the script. stopRecord then ends the recording and
 * reports whether a usable clip was made. The two calls share the single recorder field.
 */
package com.prisarex.utils.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import com.prisarex.utils.NativeJavaClass;

/**
 * Records the microphone to an AMR file.
 */
public class AudioRecorder {
    private final Context context;
    private MediaRecorder recorder = null;

    public AudioRecorder(Context context) {
        this.context = context;
    }

    /**
     * The source, format, encoder and output must be set in this order before prepare and start,
     * as MediaRecorder requires.
     */
    public void startRecord(String path) {
        recorder = new MediaRecorder(context);
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.w("Mic", "record failed: " + e);
            recorder.release();
            recorder = null;
            // After a failure the recorder is released and cleared, so a later stopRecord returns
            // false.
            NativeJavaClass.emitMicFail();
        }
    }

    /**
     * Answers whether a clip was recorded.
     */
    public boolean stopRecord() {
        // Null when recording never started or failed to start.
        if (recorder == null) {
            return false;
        }
        try {
            // stop throws a RuntimeException when no valid audio was captured, e.g. when it is
            // called right after start, which counts as no clip.
            recorder.stop();
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            // Released in every case, so the next startRecord begins with a new recorder.
            recorder.release();
            recorder = null;
        }
    }
}
