/*
 * Base for Robolectric tests. Before each test it resets the shared managers and starts
 * AppActivity. It can serve bytes from local HTTP servers, which are stopped after the test. It
 * reads the script calls the bridge logged and can wait for a given call while advancing the main
 * looper and real time together.
 */
package com.prisarex.utils;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Starts AppActivity as the device does and reads the script callbacks from the evalString log. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() {
        // Static instances and fields are cleared so each test's AppActivity builds fresh managers
        // instead of reusing ones tied to an earlier test's activity.
        SysMgr.__INS__ = null;
        ApkMgr.__INS__ = null;
        AudioMgr.__INS__ = null;
        SystemLocationMgr.__INS__ = null;
        SystemLocationMgr.curLocation = null;
        SystemLocationMgr.curWIFI = null;
        SwitchLineMgr._INS_ = null;
        NativeJavaClass.mExitTime = 0;
        // setup runs create, start and resume, as on a device.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    protected final List<HttpServer> servers = new ArrayList<>();
    /**
     * Counts requests to every path on every server made in the test.
     */
    protected final AtomicInteger hits = new AtomicInteger();

    @After
    public void stopServers() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    /** A local server that answers path with body, sent in pieces with a pause after each; returns its base URL. */
    protected String serve(String path, final byte[] body, final int pieces, final long pauseMs) throws IOException {
        // Port 0 lets the system pick a free port, which the returned URL carries.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            hits.incrementAndGet();
            // The full length is sent up front so the client knows the total before any piece
            // arrives.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < pieces; i++) {
                    // Piece i covers bytes i*n/p up to (i+1)*n/p, so every byte is sent even when
                    // n does not divide evenly, e.g. n=10, p=3 sends 3, 3 and 4 bytes.
                    out.write(body, i * body.length / pieces, (i + 1) * body.length / pieces - i * body.length / pieces);
                    out.flush();
                    // The pause also follows the last piece, so it adds to the total time of the
                    // response.
                    Thread.sleep(pauseMs);
                }
            } catch (IOException | InterruptedException e) {
                // the client went away
            }
        });
        server.start();
        // Kept so stopServers can shut it down after the test.
        servers.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    protected static void idle() {
        // Runs tasks that are due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> scripts() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            // The bridge prefix is stripped so tests compare bare calls such as
            // OnDownloadApk('fail','url').
            out.add(item.msg.replace("window.KaNativeBridge.", ""));
        }
        return out;
    }

    /** Runs the main looper, its clock kept with real time, and background work until a callback that starts with prefix has come. */
    protected static String await(String prefix) throws InterruptedException {
        // Up to 100 rounds of 50 ms looper time plus 50 ms sleep, about five seconds of each,
        // before the test fails with every script call seen.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (String script : scripts()) {
                if (script.startsWith(prefix)) {
                    return script;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + prefix + " in " + scripts());
    }
}
