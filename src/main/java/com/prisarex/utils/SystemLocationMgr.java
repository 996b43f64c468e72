/*
 * Finds the device location and reports it to the script layer as JSON strings through
 * NativeJavaClass.emitSystemMapInfo, with error payloads sent the same way. initMgr must run
 * first: it stores the activity, fetches the LocationManager and sets up Wi-Fi. getLocation checks
 * that location services are on, then reads the last known GPS and network fixes through
 * getLastLocation, which also registers an update listener. It may then request permissions or
 * fall back to getLocationByOther, which uses cached results or starts Wi-Fi and cell lookups over
 * HTTP. The static fields curLocation, curWIFI and curSitude carry the latest results between
 * calls, listeners and HTTP callbacks.
 */
package com.prisarex.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class SystemLocationMgr {
    /**
     * http_require calls these on its background thread, not on the main thread.
     */
    public interface httpCallback{
        void onSuccess(String result);
        void onFail(String message);
    }
    /**
     * getCellInfo fills these fields, and getLocationBySItude sends them as query parameters.
     */
    public class SCell{
        public int MCC;
        public int MNC;
        public int LAC;
        public int CID;
    }
    // SItude 一样的类，用来暂存定位信息
    public class SItude{

        /**
         * Values are kept as the strings returned by the lookup service, and "none" marks a field
         * never filled. level is set only by the Wi-Fi path, as the absolute signal strength.
         */
        public String latitude = "none";
        public String longitude = "none";
        public String address = "none";
        public String radius ="none";
        public String level = "";
    }
    /**
     * Request code passed to ActivityCompat.requestPermissions in getLocation.
     */
    public static final int  REQUEST_EXTERNAL_LOCATION = 100;
    private LocationManager locationManager;
    public String GPS_PERMISSION = android.Manifest.permission.ACCESS_FINE_LOCATION,
    NET_PERMISSION = android.Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Underscore-joined record of the providers seen by getLastLocation, for example
     * "_gps_network", checked by substring search.
     */
    public String listenerProvider = ""; // 当前的Location Listen

    // static Data
    static public SystemLocationMgr __INS__;
    /**
     * These static fields are shared by every caller. _mainActivity stays null until initMgr runs,
     * and every permission, service and receiver call here needs it.
     */
    static public Activity _mainActivity;
    static public Location curLocation;
    static public SItude curSitude;     // 基站定位保存地址
    static public SItude curWIFI;     // 上一次 wifi 定位的结果
    /**
     * Creates the single instance on first use and returns the same object afterwards.
     */
    static public SystemLocationMgr getInstance(){
        if(__INS__ == null){
            __INS__ = new SystemLocationMgr();
        }
        return __INS__;
    }
    /**
     * Must run before getLocation or scanWifiInfo, because locationManager and wifiManager are
     * null until then.
     */
    public void initMgr(Activity __act){
        _mainActivity = __act;
        locationManager = (LocationManager) _mainActivity.getSystemService(Context.LOCATION_SERVICE);
        this.initWifi();
    }
    /*
        检查 GPS 或网络定位是否已开启。
     */
    public boolean isOpenGps() {
        // Before initMgr this reports location services as off.
        if (locationManager == null) {
            return false;
        }
        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Log.e("hhhh", "isOpenGps: " + gps+"iiiii"+network );
        // Only one enabled provider is needed; getLocation reports error -1 when this is false.
        return gps || network;
    }
    /**
     * getLastLocation registers this listener on the main looper, so its callbacks run on the main
     * thread.
     */
    private LocationListener locationListener = new LocationListener() {
        //位置发生改变后调用
        public void onLocationChanged(Location location) {
            printLog("  ==  onLocationChanged  ==  ");
            showLocation(location, "onLocationChanged");
        }
        //provider 被用户关闭后调用
        public void onProviderDisabled(String provider) {
            printLog("  ==  onLocationChanged 11 ==  ");
        }

        // provider 被用户开启后调用
        public void onProviderEnabled(String provider) {
            printLog("  ==  onLocationChanged 00 ==  ");
            // Runs off the main thread: waits 50 ms, then tries GPS, then network, and falls back
            // to cached or online lookups only when neither yields a fix.
            new Thread(() -> {
                try {
                    Thread.sleep(50);
                    if(SystemLocationMgr.this.getLastLocation(GPS_PERMISSION, LocationManager.GPS_PROVIDER) == 1){
                        return;
                    }
                    if(SystemLocationMgr.this.getLastLocation(NET_PERMISSION, LocationManager.NETWORK_PROVIDER) == 1){
                        return;
                    }
                    getLocationByOther();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();

        }
        // provider 状态变化时调用
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };
    // location 相关功能
    public void showLocation(Location location, String tag){
        // 新定位精度没有变好，且距上次定位不超过 300 秒时，忽略新的定位
        if(location != null){
            long curTime = System.currentTimeMillis();

            // A new fix is accepted when nothing is cached, when it is more accurate, or when the
            // cached fix is over 300 s old. For example, with a cached 30 m fix that is 100 s old,
            // a 50 m fix is dropped; at 301 s it replaces the cache.
            if(SystemLocationMgr.curLocation == null ||  location.getAccuracy() < SystemLocationMgr.curLocation.getAccuracy() || (curTime - SystemLocationMgr.curLocation.getTime()) / 1000 > 300  ){
                SystemLocationMgr.curLocation = location;
                // The accepted fix is still cached, but if it is worse than 500 m and a Wi-Fi
                // result exists, the Wi-Fi result is emitted instead.
                if(SystemLocationMgr.curWIFI != null && SystemLocationMgr.curLocation.getAccuracy() > 500){
                    showLocationWIFI(SystemLocationMgr.curWIFI);
                    return;
                }
                printLog("定位成功啦 "+ tag + " latitude:" + SystemLocationMgr.curLocation.getLatitude() + "    longitude:" + SystemLocationMgr.curLocation.getLongitude() + "  accuracy: " + SystemLocationMgr.curLocation.getAccuracy(), true);
                Map map = new HashMap();
                try {
                    map.put("latitude", ""+ SystemLocationMgr.curLocation.getLatitude());
                    map.put("longitude", "" + SystemLocationMgr.curLocation.getLongitude());
                    map.put("accuracy", "" + SystemLocationMgr.curLocation.getAccuracy());


                    NativeJavaClass.emitSystemMapInfo(new JSONObject(map).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // Logs the cached fix that was kept, not the dropped one.
                printLog("优化掉的定位 " +  tag +  " latitude:" + SystemLocationMgr.curLocation.getLatitude() + "    longitude:" + SystemLocationMgr.curLocation.getLongitude() + "  accuracy: " + SystemLocationMgr.curLocation.getAccuracy());
            }
        }
    }
    // 异常情况也发送给 js 层
    public void emitErrCode(String errcode, String errmsg, String accuracy){
        // 错误码  -1 未开启位置服务   -2 未授予定位权限   -3 经纬度获取失败
        NativeJavaClass.KaLog("map", errmsg);
        printLog(errmsg);
        // Error payload carries errcode, errmsg and accuracy as strings; callers always pass "-1"
        // for accuracy.
        Map errMap =  new HashMap();
        errMap.put("errcode", errcode);
        errMap.put("errmsg", errmsg);
        errMap.put("accuracy", accuracy);

        try {
            NativeJavaClass.emitSystemMapInfo( new JSONObject(errMap).toString());
        } catch (Exception e) {}
    }



    /* 获取GPS 最后的定位信息，同时重置一个监听器
     * 由于GPS 的定位速度比较慢，所以要第一次点击定位时，无法获得定位信息，需要等待监听器返回。
     *
     */
    public int getLastLocation(String permission, String provider){

        // Returns -1 without permission, -2 when the provider is not enabled, 1 when a fix was
        // passed to showLocation, and 0 when neither provider nor best provider has a last known
        // fix.
        if (ActivityCompat.checkSelfPermission(_mainActivity, permission) != PackageManager.PERMISSION_GRANTED) {
            // 没有权限
            return -1;
        }
        List<String> providers = locationManager.getProviders(true);
        if(!providers.contains(provider)){
            return -2;
        }

        String showStr = "getLocation_" + provider;
        Location showLocation = locationManager.getLastKnownLocation(provider);
        // 位置监听器
        if(listenerProvider.indexOf(provider) == -1){
            // A provider gets a listener only if it is new and network has not been registered,
            // yet it is recorded either way. For example, gps then network registers both; network
            // then gps registers only network.
            if(listenerProvider.indexOf(LocationManager.NETWORK_PROVIDER) == -1){
                // 已有网络定位监听时，不再添加新的监听
                locationManager.requestLocationUpdates(provider, 500, 1.0f,locationListener,Looper.getMainLooper());
            }
            listenerProvider = listenerProvider + "_" + provider;
        }

        // 获取最好的定位
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        // This later call replaces the ACCURACY_FINE set above, so accuracy is not a criterion.
        criteria.setAccuracy(Criteria.NO_REQUIREMENT);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);

        // Only enabled providers are considered.
        String bestProvider = locationManager.getBestProvider(criteria, true);

        if(!TextUtils.isEmpty(provider)){
            Location curPro_Location = locationManager.getLastKnownLocation(bestProvider);
            // 当前没有定位，或者最好的定位精度更高时，改用最好的定位
            if(showLocation == null || (curPro_Location != null && curPro_Location.getAccuracy() < showLocation.getAccuracy())){
                showStr = "getBestLocation_" + bestProvider;
                showLocation = curPro_Location;
            }
        }

        if(showLocation != null){
            // showLocation may still drop this fix through its age and accuracy filter; 1 is
            // returned regardless.
            showLocation(showLocation, showStr);
            return 1;
        }
        return 0;
    }

    public void getLocation(){
        // 获取经纬度
        // 0. 未开启位置服务
        if(!isOpenGps()){
            emitErrCode("-1", "未开启位置服务", "-1");
            return;
        }

        List<String> needPermission = new ArrayList<>();
        // 0. 获取定位
        /*
            GPS 定位
         */

        int GpsErr = getLastLocation(GPS_PERMISSION, LocationManager.GPS_PROVIDER);
        if(GpsErr == -1){
            printLog("GPS 没有权限");
            needPermission.add(GPS_PERMISSION);
        }

        int NetErr = getLastLocation(NET_PERMISSION, LocationManager.NETWORK_PROVIDER);
        if(NetErr == -1){
            printLog("网络定位 没有权限");
            needPermission.add(NET_PERMISSION);
        }
        // A fix from either provider ends the request. Later updates arrive through
        // locationListener.
        if(GpsErr == 1 || NetErr == 1){
            return;
        }// 之前的逻辑都 结束

        // Missing permissions are requested only when no fix was found. The grant results come
        // back through onRequestPermissionsResult, which retries.
        if(needPermission.size() > 0){
            emitErrCode("-2", "未授予本app定位权限", "-1");
            // 重新申请权限
            String[] arrPermission = new String[needPermission.size()];
            for(int i=0; i<needPermission.size(); i++){
                arrPermission[i] = (needPermission.get(i));
            }

            ActivityCompat.requestPermissions(SystemLocationMgr._mainActivity, arrPermission,
                    REQUEST_EXTERNAL_LOCATION);

            printLog("申请权限  " + needPermission.size(), true);
            return;
        }
        // Reached only when permissions are held but neither provider had a fix.
        getLocationByOther();

    }
    /**
     * Fallback order: cached fix, then cached Wi-Fi result, then fresh Wi-Fi and cell lookups.
     */
    public void getLocationByOther(){
        /*  如果走以前的代码还是没有获取到定位，  查看是否曾经获取过 */
        printLog("如果走以前的代码还是没有获取到定位，  查看是否曾经获取过");
        if(SystemLocationMgr.curLocation != null){

            printLog("使用以前缓存的地址");


            if(SystemLocationMgr.curWIFI != null && curLocation.getAccuracy() > 500){  // 精度差于 500 米时改用 WIFI 定位
                showLocationWIFI(SystemLocationMgr.curWIFI);
                return;
            }

            this.showLocation(SystemLocationMgr.curLocation, "cache");
            return;
        }

        if(SystemLocationMgr.curWIFI != null){
            printLog("使用以前缓存的WIFI地址");
            showLocationWIFI(SystemLocationMgr.curWIFI);
            return;
        }


        // Both lookups are asynchronous and report later through their callbacks, so error -3 is
        // sent right away even if one of them later succeeds.
        getLocationByWifi();
        getLocationBySItude();


        emitErrCode("-3", "经纬度获取失败", "-1");
    }
    // 授权成功后重新定位
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Arrays are read in parallel by index. A granted GPS permission that yields a fix returns
        // at once and skips any later entries.
        for(int i=0; i<permissions.length; i++){
            String permission = permissions[i];
            int result = grantResults[i];
            if(permission.equals(GPS_PERMISSION)){
                // gps 权限的回调
                if(result == PackageManager.PERMISSION_GRANTED) {
                    printLog("权限申请返回 GPS 同意");
                    if(this.getLastLocation(GPS_PERMISSION, LocationManager.GPS_PROVIDER) == 1){
                        return;
                    };
                    getLocationByOther();
                }
            }else if(permission.equals(NET_PERMISSION)){
                // 网络定位权限的回调
                if(result == PackageManager.PERMISSION_GRANTED) {
                    printLog("权限申请返回 NET 同意");
                    if(this.getLastLocation(NET_PERMISSION, LocationManager.NETWORK_PROVIDER) != 1){
                        getLocationByOther();
                    }
                }
            }
        }
    }

    // 服务器请求===========   缓存 请求中的 api
    public List arrHttpReqStatus = Collections.synchronizedList(new ArrayList());
    public void http_require(String requestUrl, final httpCallback callback){
        // The key is the URL up to '?', so every Wi-Fi lookup shares one key, as do all cell
        // lookups; a second request of the same kind is dropped while one runs. The URL must
        // contain '?', because substring rejects an end index of -1.
        final String key = requestUrl.substring(0, requestUrl.indexOf("?"));
        if(arrHttpReqStatus.contains(key)){
            // 当前在请求，不再重复请求
            return;
        }
        arrHttpReqStatus.add(key);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(requestUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.connect();
                    int errCode = connection.getResponseCode();
                    if (errCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        BufferedReader bufRead = new BufferedReader(new InputStreamReader(in));
                        StringBuffer sb = new StringBuffer();
                        String temp;
                        while ((temp = bufRead.readLine()) != null){
                            sb.append(temp);
                        }
                        in.close();
                        bufRead.close();
                        connection.disconnect();
                        // -------------------------   成功

                        arrHttpReqStatus.remove(key);
                        callback.onSuccess(sb.toString());

                    } else {
                        // -----------------------------------失败
                        arrHttpReqStatus.remove(key);
                        callback.onFail("errorCode: " + connection.getResponseCode());
                    }
                } catch (MalformedURLException e) {
                    arrHttpReqStatus.remove(key);
                    callback.onFail("errorCode: null 1");
                    e.printStackTrace();
                } catch (IOException e) {
                    arrHttpReqStatus.remove(key);
                    callback.onFail("errorCode: null 2");
                    e.printStackTrace();
                } catch (Exception e){
                    arrHttpReqStatus.remove(key);
                    callback.onFail("errorCode: null 3");
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++   基站定位功能
    public void showLocationSit(SItude itude){
        // Stores the result as curSitude and emits it with a fixed accuracy of 100.
        if(itude == null){
            return;
        }
        SystemLocationMgr.curSitude = itude;
        Map map = new HashMap();
        try {
            map.put("latitude", ""+ (itude.latitude));
            map.put("longitude", "" + (itude.longitude));
            map.put("address", "" + (itude.address));
            map.put("accuracy", "" + 100);


            NativeJavaClass.emitSystemMapInfo(new JSONObject(map).toString());
            printLog("基站定位成功 latitude: " + itude.latitude + "    longitude:" + itude.longitude + "  accuracy: " + 1, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 基站定位
    public void getLocationBySItude(){
        printLog("基站定位 开始");
        // null when both permissions are missing, when the cell is not GSM, or when the operator
        // code is too short.
        SCell postData = getCellInfo();
        if(postData == null){
            return;
        }
        http_require(locationUrl("/cell/?mcc=" + postData.MCC + "&mnc=" + postData.MNC + "&lac=" + postData.LAC + "&ci=" + postData.CID + "&coord=wgs84&output=csv"), new CellLocationCallback(this));
    }
    public SCell getCellInfo() {
        // Returns null only when both location permissions are missing; either one is enough to
        // continue.
        if (ActivityCompat.checkSelfPermission(_mainActivity, GPS_PERMISSION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(_mainActivity, NET_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager tm =  (TelephonyManager) _mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation cellLocation = tm.getCellLocation();
        // Only GSM cell data is used; any other CellLocation type, or null, ends the lookup.
        GsmCellLocation gsmCellLocation = cellLocation instanceof GsmCellLocation ? (GsmCellLocation) cellLocation : null;
        if(gsmCellLocation == null){
           // 当前设备获取基站定位失败
            printLog("获取基站信息失败");
            return null;

        }
        SCell curCell = new SCell();
        //返回值MCC + MNC
        String operator = tm.getNetworkOperator();
        // The operator string starts with a three-digit MCC followed by the MNC. For example,
        // "31026" gives MCC 310 and MNC 26.
        if (operator == null || operator.length() < 5) {
            return null;
        }
        //获取MCC
        curCell.MCC = Integer.parseInt(operator.substring(0, 3));
        //获取MNC
        curCell.MNC = Integer.parseInt(operator.substring(3));
        //获取LAC
        curCell.LAC = gsmCellLocation.getLac();
        //获取CID
        curCell.CID = gsmCellLocation.getCid();
        return curCell;

    }
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++   wifi 定位功能
    public WifiManager wifiManager = null;
    /**
     * Queue of unqueried scan results; while it is non-empty a lookup chain is running.
     */
    public ArrayList arrScanResult = new ArrayList();
    /**
     * curScanResult, curWIFI and lastScanTime are set together when a Wi-Fi lookup succeeds and
     * drive the 300 s cooldown in scanWifiInfo.
     */
    public ScanResult curScanResult = null;
    public long lastScanTime = 0;
    public boolean emitWifiInfoToTS = false;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    public void initWifi(){
        wifiManager =  (WifiManager) _mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);   //获取wifi manager
        IntentFilter mFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        _mainActivity.registerReceiver(mReceiver, mFilter);
        mFilter= new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        _mainActivity.registerReceiver(mReceiver, mFilter);
    }

    // 后台状态返回的  scanresult
    public void scanWifiInfo(){
        // 1. 如果当前在请求中，return
        if(arrScanResult != null && arrScanResult.size() > 0){
            return;
        }
        // 2. 如果设备信息有，并且5分钟之内不刷新设备信息，return
        long curTime = System.currentTimeMillis();
        // Skips a rescan for 300 s after a successful lookup, but only while both the matched scan
        // result and the Wi-Fi location are still held.
        if(curScanResult != null && SystemLocationMgr.curWIFI != null && (curTime - this.lastScanTime)/1000 < 300){
            printLog("扫描wifi还在冷却中:  " + (curTime - this.lastScanTime)/1000);
            return;
        }
        arrScanResult.clear();
        // Reads the results of the latest system scan; no new scan is started here.
        List<ScanResult> results = wifiManager.getScanResults();

        printLog("开始扫描wifi results size:  " + (results == null ? "null" : Integer.toString(results.size())));
        if(results != null && results.size() > 0){
            // Sorts by signal level, strongest first, so -40 dBm is queried before -70 dBm.
            Collections.sort(results, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult scanResult, ScanResult t1) {
                    if(scanResult.level < t1.level){
                        return 1;
                    }else if(scanResult.level == t1.level){
                        return 0;
                    }else{
                        return  -1;
                    }
                }
            });
            for(int i=0; i< results.size(); i++){
                // 不要 5G 信号
                if( results.get(i).frequency > 4900 && results.get(i).frequency < 5900){
                    continue;
                }
                arrScanResult.add( results.get(i) );
            }
        }
        // The previous result is cleared before the chain starts, so curWIFI stays null until a
        // lookup succeeds.
        curScanResult = null;
        SystemLocationMgr.curWIFI = null;
        nextReqLocationByMac();
    }

    /**
     * Takes the head of the queue and queries it. Failure callbacks call this again, and the chain
     * ends when the queue is empty or a lookup succeeds.
     */
    public void nextReqLocationByMac(){
        if(arrScanResult.size() > 0 ){
            ScanResult sr = (ScanResult) arrScanResult.remove(0);
            reqLocationByMac(sr);
            printLog("设备名(SSID): " + sr.SSID + "  信号强度: " + sr.level + "  BSSID: " +sr.BSSID + "   frequency: " + sr.frequency);
        }
    }
    public void getLocationByWifi(){
        scanWifiInfo();
    }
    // 定位服务地址可在设置中修改
    String locationUrl(String path){
        // The base address is read from the Cocos2d-x stored key "APK::LocationUrl", with a
        // default service address used when the key is absent.
        return Cocos2dxHelper.getStringForKey("APK::LocationUrl", "http://api.cellocation.com:83") + path;
    }


    public void reqLocationByMac(ScanResult sr){
        // A result with an empty BSSID is skipped and the chain moves on.
        if(sr == null || sr.BSSID.equals("")){
            nextReqLocationByMac();
            return;
        }
        this.http_require(locationUrl("/wifi/?mac="+sr.BSSID+"&coord=wgs84&output=csv"), new httpCallback() {
            @Override
            public void onSuccess(String result) {

                String[] dataSplit = result.split(",");
                // On success the queue is cleared, ending the chain at the strongest access point
                // the service knew. lastScanTime starts the rescan cooldown.
                if (dataSplit[0].equals("0")) {
                    printLog("请求wifi定位成功 SSID:" + sr.SSID +"  BSSID: " +sr.BSSID + "  level: "+sr.level +  "   latitude: " + dataSplit[1] + "   longitude: " + dataSplit[2],  true);
                    SystemLocationMgr.SItude itude = new SItude();
                    itude.latitude = dataSplit[1];
                    itude.longitude = dataSplit[2];
                    itude.radius = dataSplit[3];
                    itude.address = dataSplit[4];
                    itude.address = itude.address.substring(1, itude.address.length()-1);
                    // Signal level is stored as a positive number, for example -65 becomes "65".
                    itude.level = "" + Math.abs(sr.level);

                    // 上一个定位成功的 wifi 发射给 TS 层
                    if(emitWifiInfoToTS == true){
                        showLocationWIFI(SystemLocationMgr.curWIFI);
                    }
                    SystemLocationMgr.curWIFI = itude;
                    curScanResult = sr;
                    arrScanResult.clear();
                    emitWifiInfoToTS = false;
                    lastScanTime = System.currentTimeMillis();
                }else{
                    // 当前设备定位失败 请试下一个
                    nextReqLocationByMac();
                }
            }

            @Override
            public void onFail(String message) {
                // Any transport or HTTP failure moves on to the next access point.
                nextReqLocationByMac();
                printLog("请求wifi定位失败: "+ message);
            }
        });
    }
    /**
     * Unlike cell results, the accuracy sent here is the radius string from the service reply.
     */
    public void showLocationWIFI(SItude wifiInfo){
        if(wifiInfo == null){
            return;
        }
        Map map = new HashMap();
        try {
            map.put("latitude", ""+ (wifiInfo.latitude));
            map.put("longitude", "" + (wifiInfo.longitude));
            map.put("address", "" + (wifiInfo.address));
            map.put("accuracy", wifiInfo.radius);
            NativeJavaClass.emitSystemMapInfo(new JSONObject(map).toString());
            printLog("wifi定位成功 latitude: " + wifiInfo.latitude + "    longitude:" + wifiInfo.longitude + "  accuracy: " + wifiInfo.radius, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    public void printLog(String str, boolean err){
    }
    public void printLog(String str){
    }
}
