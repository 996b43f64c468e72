/*
 * Handles app updates: it checks a remote JSON for a newer version and shows a blocking update
 * dialog, downloads an APK to external storage with progress events, and opens the system
 * installer. CheckForceUpdate fetches through HttpGet on a background thread, compares versions
 * with compareVersion, then posts showForceUpdateDialog to the shared Handler after a delay.
 * downloadApk wraps download with a listener that turns its callbacks into
 * NativeJavaClass.emitDownloadApk events named "loading", "success" and "fail". The cancelled flag
 * and _progress field are reset for each download and read on the OkHttp callback thread. init
 * must be called with an Activity before the dialog is shown, because the dialog and its buttons
 * use mActivity.
 */
package com.prisarex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

import com.sparrowkwx2dx.maijie.R;

public class ApkMgr {
    /**
     * The one shared instance, created on the first getInstance call.
     */
    static ApkMgr __INS__;
    /**
     * Handler() binds to the looper of the thread that first loads this class; it delays the
     * dialog and the process kills.
     */
    static Handler mHandler = new Handler();
    /**
     * Last progress percentage reported, with -1 meaning none yet, so the first non-negative value
     * always passes the duplicate check.
     */
    private int _progress = -1;
    public Activity mActivity = null;
    /**
     * Volatile because cancelDownloadApk writes it from the caller's thread while the OkHttp read
     * loop polls it on a network thread.
     */
    private volatile boolean cancelled = false;

    public static ApkMgr getInstance() {
        if (__INS__ == null) {
            __INS__ = new ApkMgr();
        }
        return __INS__;
    }

    /**
     * Stores the Activity that showForceUpdateDialog uses to build the dialog and to finish the
     * app.
     */
    public void init(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Resets cancellation and progress, then downloads into a directory named after the package
     * name.
     */
    public void downloadApk(String url) {
        cancelled = false;
        _progress = -1;
        try {
            download(url, SysMgr.getInstance().getPackName(), new OnDownloadListener() {
                public void onDownloadSuccess(final String url, String name) {
                    NativeJavaClass.emitDownloadApk("success", name);
                }

                // Emits only when the integer percentage changes, so a 10 MB file read in
                // 2048-byte chunks sends about 101 events instead of about 5000. A negative value,
                // which occurs when contentLength is -1, updates _progress but sends nothing.
                public void onDownloading(int progress, long current, long total) {
                    if (_progress == progress) {
                        return;
                    }

                    _progress = progress;
                    if (_progress < 0)
                        return;

                    try {
                        JSONObject json = new JSONObject();
                        json.put("progress", progress);
                        json.put("downloaded", current);
                        json.put("total", total);
                        NativeJavaClass.emitDownloadApk("loading", json.toString());
                    } catch (JSONException e) {
                        Log.e("apk", e.getMessage());
                    }
                }

                // The event carries the download URL, not the file path.
                public void onDownloadFailed(String url, String Path) {
                    NativeJavaClass.emitDownloadApk("fail", url);
                }
            });
        } catch (IOException e) {
            // Reached when isExistDir fails while preparing the directory, before any request is
            // made.
            NativeJavaClass.emitDownloadApk("fail", "");
        }
    }

    /**
     * Checked once per buffer read in the download loop, so it has no effect on the cached-file
     * shortcut or on a download that has already finished.
     */
    public void cancelDownloadApk(){
        cancelled = true;
    }

    public void InstallApk(String Path){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting the activity from a context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(Path);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri photoURI = FileUtils.getUri(NativeJavaClass.getContext(), "com.sparrowkwx2dx.maijie.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(photoURI, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        }
        NativeJavaClass.getContext().startActivity(intent);
    }
    /**
     * Resolves the target file, tries to reuse an APK already on disk, and otherwise fetches the
     * URL asynchronously and streams it to that file while reporting to listener.
     */
    public  void download (final String downLoadUrl,
                         final String dir,
                         final OnDownloadListener listener) throws IOException {

        System.out.println("downLoadUrl:" + downLoadUrl);
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(downLoadUrl).build();
        final String filePath = isExistDir(dir);
        final String PackName = SysMgr.getInstance().getPackName();

        // The file name is everything after the last '/', e.g. ".../v2/app.apk" gives "app.apk"; a
        // query string stays part of the name.
        final File file = new File(filePath, getNameFromUrl(downLoadUrl));
        // 已下载过更高版本的安装包时直接安装
        PackageInfo pi = getApkInfo(file.getAbsolutePath());
        // Reuses the existing file only if it parses as an APK of this package, has a higher
        // versionCode than the running app, and carries matching signatures. For example, with
        // installed code 10 and cached 11, it installs at once with no network call. Otherwise the
        // download overwrites the file.
        if (pi != null && PackName.equals(pi.packageName) && SysMgr.getInstance().getVersionCode() < pi.versionCode
                && hasSameSignatures(pi)){
            // Emits success directly instead of through listener, then returns without making the
            // request.
            NativeJavaClass.emitDownloadApk("success", file.getAbsolutePath());
            InstallApk(file.getAbsolutePath());
            return;
        }

        //异步请求
        client.newCall(request).enqueue(new Callback() {
            // Reached when no HTTP response arrives at all; the listener then reports the URL.
            public void onFailure(Call call, IOException e) {
                Log.w("apk" , e.getMessage());
                listener.onDownloadFailed(downLoadUrl, file.getAbsolutePath());

            }
            // Runs on an OkHttp background thread, so every listener callback from here arrives
            // off the main thread.
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // A non-2xx status becomes an exception so it takes the common failure path
                    // before the output file is opened.
                    if (!response.isSuccessful()) {
                        throw new Exception("download " + response.code());
                    }
                    // contentLength is -1 when the server does not send a length.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        // After cancellation the bytes already written stay in the file.
                        if(cancelled){
                            throw new Exception("download cancelled");
                        }
                        fos.write(buf, 0, len);
                        sum += len;
                        // Float math avoids integer division; e.g. 512000 of 2048000 bytes gives
                        // 0.25 * 100 = 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        //下载中
                        listener.onDownloading(progress, sum, total);
                    }
                    fos.flush();
                    //下载完成
                    listener.onDownloadSuccess(downLoadUrl, file.getAbsolutePath());

                } catch (Exception e) {
                    // Cancellation, HTTP errors and I/O errors all end here as a failure callback.
                    listener.onDownloadFailed(downLoadUrl, file.getAbsolutePath());
                   
                } finally {
                    // Each stream is closed in its own try, so an error closing one does not stop
                    // the other from closing.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                       

                    }
                }
            }
        });
    }

    /**
     * Builds the directory under the external storage root. mkdirs returns false when the
     * directory already exists; createNewFile then finds the path taken and does nothing, so an
     * existing directory is reused.
     */
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }

    //获取apk包的信息
    private PackageInfo getApkInfo(String absPath) {
        try {
            File file = new File(absPath);
            // A missing file, an unparseable archive or any exception gives null, which makes
            // download fetch the file again.
            if(!file.exists()){
                return null;
            }
            PackageManager pm = NativeJavaClass.getContext().getPackageManager();
            // GET_SIGNATURES fills the signatures that hasSameSignatures compares.
            PackageInfo pkgInfo = pm.getPackageArchiveInfo(absPath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            if (pkgInfo != null) {
                return   pkgInfo;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    //安装包签名需与当前应用签名一致
    private boolean hasSameSignatures(PackageInfo archiveInfo) {
        // Compares the archive's signatures with those of the installed package of the same name.
        // Arrays.equals needs the same count and order. Any lookup failure, such as the package
        // not being installed, gives false.
        try {
            PackageManager pm = NativeJavaClass.getContext().getPackageManager();
            PackageInfo own = pm.getPackageInfo(archiveInfo.packageName, PackageManager.GET_SIGNATURES);
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && own.signatures != null
                    && Arrays.equals(archiveInfo.signatures, own.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    //从下载连接中解析出文件名
    private String getNameFromUrl(String url) {
        // With no '/', lastIndexOf returns -1 and the whole URL is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    // 声明回调
    public interface OnDownloadListener {
        /**
         * download passes the download URL as the first argument and the saved file's absolute
         * path as the second.
         */
        void onDownloadSuccess(String dir, String filename);

        void onDownloading(int progress, long curr, long total);

        void onDownloadFailed(String dir, String filename);
    }

    /**
     * Both methods are called on the background thread that HttpGet starts.
     */
    public interface httpCallback {
        void onSuccess(byte[] data);
        void onFail(String err);
    }

    // 发送GET请求获取数据
    public void HttpGet(String url, httpCallback callback) {
        final String reqUrl = url;
        // Each call starts a new plain thread; the callback runs on that thread, not on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    URL url = new URL(reqUrl);
                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    con.setConnectTimeout(5 * 1000); // 设置超时时间
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) { // 响应码200则成功
                        InputStream inputStream = con.getInputStream(); // 获取输入流
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Reads 10 KB chunks until read returns -1 or 0, holding the whole body in
                        // memory.
                        while (true) {
                            byte[] bytes = new byte[1024 * 10];
                            int len = inputStream.read(bytes);
                            if (len <= 0) {
                                break;
                            }
                            bos.write(bytes, 0, len);
                        }
                        inputStream.close();// 关闭流
                        bos.close();

                        callback.onSuccess(bos.toByteArray());
                        return; 
                    }
                    // Any status other than 200, including other 2xx codes, is reported as
                    // "errorCode: N".
                    callback.onFail("errorCode: " + con.getResponseCode());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    callback.onFail(e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFail(e.getMessage());
                } catch (Exception e) {// 捕获所有异常
                    e.printStackTrace();
                    callback.onFail(e.getMessage());
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }

        }).start();
    }

    /**
     * Fetches JSON with "apk_version" and "apk_url" (and optionally "apk_content"). If the remote
     * version is newer than the installed versionName, it schedules the dialog 1200 ms later.
     * Missing keys, bad JSON or a failed fetch do nothing.
     */
    public void CheckForceUpdate(String url){
        HttpGet(url, new httpCallback() {

            @Override
            public void onSuccess(byte[] data) {
                String PackVersionName = SysMgr.getInstance().getVersionName();
                try {
                    String json = new String(data, "UTF-8");
                    JSONObject meta = new JSONObject(json);
                    if(!(meta.has("apk_version") && meta.has("apk_url"))){
                        return;
                    }
                    
                    // For example, remote "1.2.10" against local "1.2.9" gives 1, so the dialog is
                    // shown.
                    if(compareVersion(meta.getString("apk_version"), PackVersionName) > 0){
                        // 弹窗
                        final String url = meta.getString("apk_url");
                        final String content = meta.optString("apk_content");

                        // Posted through mHandler because onSuccess runs on HttpGet's worker
                        // thread.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ApkMgr.this.showForceUpdateDialog(url, content);
                            }
                        },1200);

                        
                    }
                } catch (JSONException | UnsupportedEncodingException e1) {
                    
                }

            }

            @Override
            public void onFail(String err) {
                
            }
        });
    }
    
    public void showForceUpdateDialog(final String url, final String content){
        // Builds the dialog on the UI thread; it can't be cancelled, so the user must choose exit
        // or update.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("ApkMgr", "showForceUpdateDialog");
                // The stored "user::token" is removed when the dialog appears, whichever button is
                // pressed later.
                Cocos2dxLocalStorage.removeItem("user::token");
                
            final Dialog dialog = new Dialog(mActivity, R.style.back_dialog);// 创建自定义样式dialog
                dialog.setContentView(R.layout.layout_dialog);
                dialog.setCancelable(false);
                dialog.show();

                TextView textView = dialog.findViewById(R.id.dialog_content2);
                textView.setText(content);

                // 退出
                Button btnOK = dialog.findViewById(R.id.btn_exit);
                // Finishes the Activity now and kills the process 100 ms later, so finish runs
                // before the kill.
                btnOK.setOnClickListener( (v)-> {
                    //  结束进程
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Process.killProcess(Process.myPid());
                        }
                    }, 100);
                    mActivity.finish();
                
                });

                // 更新
                Button btnUpdate = dialog.findViewById(R.id.btn_update);
                // Opens url in whichever app handles ACTION_VIEW, then ends the app the same way
                // as exit.
                btnUpdate.setOnClickListener((v) -> {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mActivity.startActivity(intent);

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Process.killProcess(Process.myPid());
                        }
                    }, 100);
                    mActivity.finish();
                
                });
            }
        });
    }
    
    /**
     * Compares dot-separated numeric versions segment by segment as integers, so "1.10" against
     * "1.9" gives 1. Trailing zero segments don't count, so "1.2" against "1.2.0" gives 0.
     */
    public int compareVersion(String version1, String version2){
        //  1：version1大于version2
        //  -1：version1小于version2
        //  0：相等
        if (version1.equals(version2)) {
            return 0;
        }

        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");

        int minLen = Math.min(versionArr1.length, versionArr2.length);
        int diff = 0;

        try {
            int i;
            for (i = 0; i < minLen; i++) {
                diff = Integer.parseInt(versionArr1[i]) - Integer.parseInt(versionArr2[i]);
                if (diff != 0) {//比较出高低后结束掉循环
                    break;
                }
            }
            // Here i equals minLen, and the longer version wins only if one of its extra segments
            // is positive.
            if(diff == 0){
                for(int j = i; j < versionArr1.length; j++){
                    if(Integer.parseInt(versionArr1[j]) > 0){
                        return 1;
                    }
                }
                for(int j = i; j < versionArr2.length; j++){
                    if(Integer.parseInt(versionArr2[j]) > 0){
                        return -1;
                    }
                }
                return 0;
            }
            return diff > 0 ? 1 : -1;
        } catch (NumberFormatException e) {
            // Any non-numeric segment gives -1, so an unparseable remote version never triggers
            // the dialog in CheckForceUpdate.
            return -1;
        }
    }

}
