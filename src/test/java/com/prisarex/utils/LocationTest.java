/*
 * Drives the location bridge end to end: a test calls NativeJavaClass.GetMapInfo and checks the
 * OnSystemMapInfo script sent back, with JSON quotes escaped inside it. GPS positions are pushed
 * through the shadow LocationManager. Wi-Fi scans and cell identity are set on shadow system
 * services and resolved by a LocationServer on a local port. The error codes -1, -2 and -3 report
 * location service off, permission missing and no position yet. The SystemLocationMgr singleton
 * and its static curLocation and curWIFI carry state from one call to the next.
 */
package com.prisarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import servers.LocationServer;

public class LocationTest extends AppHarness {
    private LocationManager lm() {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The latitude varies from test to test and is what the assertions look for; longitude is held
     * at 116.4. The timestamp is the current time.
     */
    private static Location fix(double lat, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(116.4);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void grant() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Port 0 lets the OS pick a free port, and the real port is read back into APK::LocationUrl.
     * Adding the server to servers hands it to the harness. The network provider is enabled and
     * permissions granted so the lookup path can run.
     */
    private void locationService() throws Exception {
        HttpServer server = LocationServer.start(0, new File("stubs/servers/locations.csv"));
        servers.add(server);
        Cocos2dxHelper.setStringForKey("APK::LocationUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        shadowOf(lm()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        grant();
    }

    /**
     * level is the signal strength in dBm and frequency is in MHz; only the BSSID differs in
     * meaning between the three access points built below.
     */
    private static ScanResult ap(String bssid, int level, int frequency) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = "ap";
        result.level = level;
        result.frequency = frequency;
        return result;
    }

    @Test
    public void gpsFixIsSent() throws Exception {
        grant();
        shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm()).simulateLocation(fix(39.9, 12));
        NativeJavaClass.GetMapInfo();
        String sent = await("OnSystemMapInfo");
        // Quotes show up as \" because the JSON sits inside a quoted script string. A float
        // accuracy of 12 prints as "12.0".
        assertTrue(sent, sent.contains("\\\"latitude\\\":\\\"39.9\\\"") && sent.contains("\\\"accuracy\\\":\\\"12.0\\\""));
    }

    @Test
    public void serviceOffThenPermissionMissingThenGranted() throws Exception {
        shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        NativeJavaClass.GetMapInfo();
        assertTrue(await("OnSystemMapInfo").contains("\\\"errcode\\\":\\\"-1\\\""));
        shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NativeJavaClass.GetMapInfo();
        // With GPS on but no permission, the report is errcode -2 and fine location is asked for
        // first.
        assertTrue(scripts().get(scripts().size() - 1).contains("\\\"errcode\\\":\\\"-2\\\""));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grant();
        shadowOf(lm()).simulateLocation(fix(30.5, 20));
        // The result is delivered by hand with the request code the manager uses. After idle, the
        // position simulated above is reported.
        activity.onRequestPermissionsResult(SystemLocationMgr.REQUEST_EXTERNAL_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(scripts().get(scripts().size() - 1).contains("\\\"latitude\\\":\\\"30.5\\\""));
    }

    @Test
    public void noFixFallsBackToWifi() throws Exception {
        locationService();
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(ap("aa:bb:cc:00:00:01", -70, 2412),
                ap("aa:bb:cc:00:00:02", -40, 5180), ap("00:00:00:00:00:09", -50, 2437)));
        NativeJavaClass.GetMapInfo();
        assertTrue(await("OnSystemMapInfo").contains("\\\"errcode\\\":\\\"-3\\\""));
        // Polls for up to 100 × 50 ms = 5 s until the background Wi-Fi lookup fills curWIFI. The
        // second GetMapInfo then reports that address with accuracy 30.
        for (int i = 0; i < 100 && SystemLocationMgr.curWIFI == null; i++) {
            Thread.sleep(50);
        }
        NativeJavaClass.GetMapInfo();
        idle();
        String last = scripts().get(scripts().size() - 1);
        assertTrue(last, last.contains("天安门") && last.contains("\\\"accuracy\\\":\\\"30\\\""));
    }

    @Test
    public void cellLookup() throws Exception {
        locationService();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator("46000");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4301, 20431);
        shadowOf(tm).setCellLocation(cell);
        NativeJavaClass.GetMapInfo();
        // The prefix waits for the report that carries an address, not an earlier error report.
        // Operator 46000 with LAC 4301 and CID 20431 resolves with accuracy 100.
        String found = await("OnSystemMapInfo('{\\\"address");
        assertTrue(found, found.contains("深圳市福田区") && found.contains("\\\"accuracy\\\":\\\"100\\\""));
        int sent = scripts().size();
        cell.setLacAndCid(4301, 1);
        SystemLocationMgr.getInstance().getLocationBySItude();
        Thread.sleep(500);
        idle();
        // After changing to CID 1, a direct lookup sends no new script within 500 ms, so the
        // script count stays where it was.
        assertEquals(sent, scripts().size());
    }

    @Test
    public void fixRules() throws Exception {
        SystemLocationMgr mgr = SystemLocationMgr.getInstance();
        mgr.showLocation(fix(1, 10), "a");
        mgr.showLocation(fix(2, 50), "worse");
        idle();
        // Accuracy 50 is worse than the 10 already held, so the "worse" location is dropped and
        // only one script exists.
        assertEquals(1, scripts().size());
        mgr.showLocation(fix(3, 5), "better");
        idle();
        assertTrue(scripts().get(1).contains("\\\"latitude\\\":\\\"3.0\\\""));
        SystemLocationMgr.curLocation = null;
        SystemLocationMgr.curWIFI = mgr.new SItude();
        SystemLocationMgr.curWIFI.address = "wifi";
        // With no current location but a Wi-Fi result held, an 800 accuracy location is reported
        // as the Wi-Fi address. Its latitude 4.0 does not appear.
        mgr.showLocation(fix(4, 800), "coarse");
        idle();
        assertTrue(scripts().get(2).contains("\\\"address\\\":\\\"wifi\\\""));
        assertFalse(scripts().get(2).contains("4.0"));
    }

    @Test
    public void sameEndpointIsNotAskedTwiceAtOnce() throws Exception {
        String base = serve("/wifi/", "1,0,0,0,\"\"".getBytes(), 2, 300);
        SystemLocationMgr mgr = SystemLocationMgr.getInstance();
        mgr.http_require(base + "/wifi/?mac=1", new CellLocationCallback(mgr));
        mgr.http_require(base + "/wifi/?mac=2", new CellLocationCallback(mgr));
        Thread.sleep(500);
        // Two requests to the same /wifi/ path, issued back to back, reach the server only once
        // within 500 ms.
        assertEquals(1, hits.get());
    }
}
