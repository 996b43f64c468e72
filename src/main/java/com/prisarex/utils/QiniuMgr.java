/*
 * Uploads data to Qiniu cloud storage from JSON-described requests and reports each outcome back
 * through NativeJavaClass, keyed by the remote file name. UploadFile sends a local file through
 * UploadManager with concurrent resumable upload and progress records on disk. UploadDataByHttp
 * sends a string as a form upload through a single RequestTransaction. Results arrive in the
 * completion handlers, not as return values.
 */
package com.prisarex.utils;

import android.util.Log;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.http.metrics.UploadRegionRequestMetrics;
import com.qiniu.android.http.request.RequestTransaction;
import com.qiniu.android.http.request.handler.RequestProgressHandler;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.FileRecorder;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UpToken;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class QiniuMgr {
    /**
     * Expects jsonStr to hold token, host, filePath and onlineFileName. A missing key makes
     * getString throw JSONException, which the catch below turns into a failure report.
     */
    public static void UploadFile(String jsonStr, String param){
        try{
            // Progress records kept under qiniu_cache let an interrupted upload of the same file
            // resume instead of starting over.
            final FileRecorder fileRecorder = new FileRecorder(Cocos2dxHelper.getCocos2dxWritablePath() + "/qiniu_cache");
            KeyGenerator keyGen = new KeyGenerator() {
                public String gen(String key, File file) {
                    // Record key for a File is the key, the separator _._, then the absolute path
                    // reversed: key k with /a/b.log gives k_._gol.b/a/.
                    return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                }
                public String gen(String key, String filePath) {
                    // A null path yields only the key followed by _._.
                    return key + "_._" + (filePath == null ? "" : filePath);
                }
            };

            JSONObject jsonObject = new JSONObject(jsonStr);
            String token = jsonObject.getString("token");
            String host = jsonObject.getString("host");
            String filePath = jsonObject.getString("filePath");
            final String onlineFileName = jsonObject.getString("onlineFileName");
            //配置上传区域
            Configuration config = new Configuration.Builder()
                    .connectTimeout(90)
                    .useHttps(true)
                    .useConcurrentResumeUpload(true)
                    .concurrentTaskCount(3)
                    .responseTimeout(90)
                    .recorder(fileRecorder)
                    .recorder(fileRecorder,keyGen)
                    .zone(new FixedZone(new String[]{host}))
                    .build();
            // The configuration pins every request to the one host from the JSON and uses HTTPS.
            // It sets 90 s connect and response timeouts and up to three concurrent tasks; the
            // second recorder call also supplies the key generator.
            UploadManager uploadManager = new UploadManager(config);

            //开始上传
            uploadManager.put(filePath, onlineFileName, token,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // Success and failure both report onlineFileName, so the caller can
                            // match each result to its request.
                            if(info.isOK()){
                                NativeJavaClass.onQiniuUploadSuccess(onlineFileName);
                                XLogMgr.info("XLogMgr", "upload success");
                            }else{
                                NativeJavaClass.onQiniuUploadFail(onlineFileName);
                                // String.valueOf logs the text null rather than throwing if
                                // response is null.
                                XLogMgr.warn("XLogMgr", String.valueOf(response));
                            }
                        }},
            //进度监听
            new UploadOptions(null, null, true,
                    new UpProgressHandler() {
                        // Progress is only logged; nothing is forwarded to the game side.
                        public void progress(String key, double percent) {
                            LogUtil.i("progress:" + percent);
                        }
                    }, null));
        }catch(Exception e){
            Log.d("GetLogFilesData", e.getMessage());
            // The name is reported empty here because the failure may happen before onlineFileName
            // was read.
            NativeJavaClass.onQiniuUploadFail("");
            XLogMgr.warn("XLogMgr", e.getMessage());
        }
    }  //七牛上传log日志end

    /**
     * Expects token, host, content and onlineFileName; content is sent as the string's bytes in
     * the platform default charset.
     */
    public static void UploadDataByHttp(String jsonStr, String param){
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String token = jsonObject.getString("token");
            //上传域名
            String host = jsonObject.getString("host");
            //上传内容本身,只支持string
            String content = jsonObject.getString("content");
            final String onlineFileName = jsonObject.getString("onlineFileName");
            // token
            UpToken upToken = UpToken.parse(token);
            //上传区域
            ArrayList<String> upHost = new ArrayList<>();
            upHost.add(host);
            // Builds one transaction with a default configuration, no recorder and a one-entry
            // host list, so this path keeps no resume record.
            RequestTransaction requestTransaction = new RequestTransaction(new Configuration.Builder().build()
                    , UploadOptions.defaultOptions(), upHost, null, onlineFileName, upToken);
            requestTransaction.uploadFormData(content.getBytes(),onlineFileName,true,new RequestProgressHandler() {
                        // The ratio is computed in double: 512 of 1024 bytes logs 0.5, and a zero
                        // expected total gives NaN or Infinity rather than an exception.
                        @Override
                        public void progress(long totalBytesWritten, long totalBytesExpectedToWrite) {
                            //上传进度
                            LogUtil.i( "== progress: " + (totalBytesWritten * 1.0) / totalBytesExpectedToWrite);
                        }
                    },
                    new RequestTransaction.RequestCompleteHandler() {
                        @Override
                        public void complete(ResponseInfo http, UploadRegionRequestMetrics uploadRegionRequestMetrics, JSONObject jsonObject) {
                            Log.d("pass",String.valueOf(http.isOK()));

                            //返回状态
                            if(http.isOK()){
                                NativeJavaClass.onQiniuUploadSuccess(onlineFileName);
                                XLogMgr.info("XLogMgr", "upload success");
                            }
                            else{
                                NativeJavaClass.onQiniuUploadFail(onlineFileName);
                                XLogMgr.warn("XLogMgr", String.valueOf(jsonObject));
                            }
                        }
                    });
        } catch (JSONException e) {
            // Only JSON errors are caught here. The caller is first told of the failure with an
            // empty name and then also receives a RuntimeException wrapping the cause.
            NativeJavaClass.onQiniuUploadFail("");
            XLogMgr.warn("XLogMgr", e.getMessage());
            throw new RuntimeException(e);
        }
    } //七牛上传http end
}
