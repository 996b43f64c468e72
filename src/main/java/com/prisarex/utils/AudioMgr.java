/*
 * Records voice clips to AMR files and plays received clips one after another, reporting each step
 * through NativeJavaClass. One lazily created instance holds all state. startRecord and stopRecord
 * work as a pair around the recorder field. playAudio fills a bounded queue that a one-second
 * Timer drains through play. The uid of the clip now playing is kept in a field so the shared
 * listener can report start and end for it, and clearing isPlaying lets the next tick dequeue
 * another clip.
 */
package com.prisarex.utils;

import android.media.AudioManager;
import android.util.Log;

import com.prisarex.utils.audio.AudioPlayManager;
import com.prisarex.utils.audio.AudioRecorder;
import com.prisarex.utils.audio.IAudioPlayListener;

import java.io.File;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

import org.cocos2dx.javascript.AppActivity;

public class AudioMgr {
    static AudioMgr __INS__;
    private AudioManager audioManager;
    private boolean isRecording = false;
    private String path = "";
    private String currentAudioFile;
    private AudioRecorder recorder = null;
    private IAudioPlayListener playListener = null;
    private String uid = "";
    private String TAG = "Mic";
    private long startTime = 0;
    private long playStartTime = 0;

    private boolean isPlaying = false;
    private Timer playTimer = null;

    class PlayMicStruct {
        String uid;
        String url;

        PlayMicStruct(String uid, String url){
            this.uid = uid;
            this.url = url;
        }
    }

    /**
     * Holds at most 30 pending clips; once it is full, add throws and playAudio logs and drops the
     * new clip.
     */
    private Queue<PlayMicStruct> playQue = new ArrayBlockingQueue<>(30, false);

    public static AudioMgr getInstance(){
        if(__INS__ == null)
        {
            __INS__ = new AudioMgr();
        }
        return __INS__;
    }

    AudioMgr(){
        // Files left in the audio folder from earlier runs are cleared before any recording
        // starts.
        path = NativeJavaClass.getWritablePath() + File.separator + "audio" + File.separator;

        File audio = new File(path);
        deleteDirectory(audio);

        // One listener serves every clip and reads the uid field only when a callback fires; play
        // sets that field just before starting each clip.
        playListener = new IAudioPlayListener(){
            @Override
            public void onStart(String url) {
                Log.d(TAG, "play onStart:" + url);

                NativeJavaClass.emitMicPlayStart(uid);

            }

            @Override
            public void onStop(String url) {
                Log.d(TAG, "play onStop:" + url);

                isPlaying = false;
                NativeJavaClass.emitMicPlayEnd(uid);
            }

            @Override
            public void onComplete(String url) {
                Log.d(TAG, "play onComplete:" + url);

                isPlaying = false;
                NativeJavaClass.emitMicPlayEnd(uid);
            }
        };
    }

    /**
     * Deletes plain files at every depth but never deletes a directory itself, so the folder tree
     * stays and only its files go; a missing path returns at once.
     */
    private void deleteDirectory(File file){
        Log.d(TAG, "deleteDirectory:" + file.toString());
        if(!file.exists()){
            return ;
        }

        if(file.isFile()){
            file.delete();
            return ;
        }

        File []files = file.listFiles();
        if(files == null){
            return;
        }

        for(int i = 0; i < files.length; i++){
            if(files[i].isDirectory()){
                deleteDirectory(files[i]);
            }
            else{
                Log.d(TAG, "delete file:" + files[i].toString());
                files[i].delete();
            }
        }
    }

    private String genAudioFile(){
        File dir = new File(path);
        if(!dir.exists()){
            dir.mkdirs();
        }

        // The name is my_ plus the current time in milliseconds with an .amr suffix, so two
        // recordings started in the same millisecond get the same path.
        File file = new File(dir, "my_" + System.currentTimeMillis() + ".amr");
        return file.getAbsolutePath();
    }


    public void checkLogin(){
        NativeJavaClass.emitOnMicLoginOK();
    }

    public void startRecord(){
        // Without record permission it returns before touching any state, so no start event is
        // emitted and isRecording stays false.
        if(!((AppActivity)AppActivity.getContext()).verifyRecordAudioPermissions())
        {
            Log.d(TAG, "未申请权限");
            return;
        }

        isRecording = true;

        if (recorder == null) {
            recorder = new AudioRecorder(NativeJavaClass.getContext());
        }

        currentAudioFile = genAudioFile();

        recorder.startRecord(currentAudioFile);
        startTime = System.currentTimeMillis();

        NativeJavaClass.emitMicStart();
    }



    public void stopRecord(boolean isCancel)
    {
        // This check sits outside the try, so a stop call with no recording in progress never
        // reaches the finally block.
        if(!isRecording)
            return;

        try {
            if(null == recorder) {
                return;
            }

            if(!recorder.stopRecord())
            {
                NativeJavaClass.Toast("录音失败！");
                return;
            }

            if(isCancel)
                return;

            // Only clips longer than 1000 ms are reported. A stop at exactly 1000 ms or sooner
            // shows the too-short toast and the file path is not sent.
            if(System.currentTimeMillis() - startTime > 1000)
            {
                Log.d(TAG, "语音文件地址:" + currentAudioFile);
                NativeJavaClass.emitMicUrl(currentAudioFile);
            }
            else
            {
                NativeJavaClass.Toast("录音时长小于一秒！");
            }
        }
        catch(Exception e)
        {
            Log.d(TAG, e.getMessage());
        }
        finally {
            // Runs on every exit from the try, including a failed stop and a cancel, so the next
            // startRecord builds a new recorder.
            isRecording = false;
            recorder = null;
        }
    }

    /**
     * Called by the timer each second. While a clip plays, it only checks the 60 s limit, so a
     * clip that never reports stop or completion is cut off and a later tick takes the next one.
     */
    private synchronized void play(){
        if(isPlaying){
            long diff = System.currentTimeMillis() - playStartTime;
            if(diff > 60 * 1000){       //60s
                Log.d(TAG, "当前语音播放超时，强制结束播放");

                stopPlay();
            }
            return;
        }

        if(playQue.isEmpty()) {
            Log.d(TAG, "所有语音播放完毕");
            // Cancelling and nulling the timer once the queue is empty lets the next playAudio
            // schedule a new one.
            if(playTimer != null){
                playTimer.cancel();
                playTimer = null;
            }
            return ;
        }


        PlayMicStruct item = playQue.remove();

        isPlaying = true;
        uid = item.uid;
        playStartTime = System.currentTimeMillis();
        AudioPlayManager.getInstance().startPlay(NativeJavaClass.getContext(), item.url, playListener);
    }

    public synchronized void playAudio(String uid, String url) {
        Log.i(TAG, "startPlay:" + url);
        try{
            playQue.add(new PlayMicStruct(uid, url));
        }catch(Exception e)
        {
            Log.d(TAG, "播放队列异常：" + e.getMessage());
            return ;
        }

        // A running timer picks up the new item on its next tick, so no second timer is made.
        if(playTimer != null){
            return;
        }

        playTimer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                play();
            }
        };

        playTimer.schedule(task, 0, 1000);
    }

    public void stopPlay(){
        Log.i(TAG, "stopPlay");

        AudioPlayManager.getInstance().stopPlay();
        // Clearing the flag here lets the next timer tick start the next queued clip even if the
        // player sends no stop callback.
        isPlaying = false;
    }
}
