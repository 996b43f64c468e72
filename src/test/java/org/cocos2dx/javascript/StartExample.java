package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start example: launches AppActivity with Robolectric as the device would, then plays the script engine's part.
 * It reads bridge calls, one a line, from the file named by -Dcalls (NAME ARGS..., Class.NAME ARGS..., or wait MS;
 * the last argument takes the rest of the line), calls each static method by name, prints what it returns, lets the
 * main looper and background work run, and prints every script callback that evalString received. The device's and
 * the player's part: set KEY VALUE (a kept engine setting) and grant PERMISSION apply before the launch; wifi BSSID
 * LEVEL FREQUENCY adds an access point to the scan results; tap TEXT clicks what shows TEXT in the dialog in front,
 * else in the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private int printed = 0;
    private final List<ScanResult> accessPoints = new ArrayList<>();

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")));
        for (String line : lines) {
            String[] call = line.trim().split(" ", 3);
            if (call[0].equals("set")) {
                RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
                        .edit().putString(call[1], call.length > 2 ? call[2] : "").commit();
            } else if (call[0].equals("grant")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(call[1]);
            }
        }
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        settle(200);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("set ") || line.startsWith("grant ")) {
                continue;
            }
            String[] call = line.split(" ", 2);
            String rest = call.length > 1 ? call[1] : "";
            if (call[0].equals("wait")) {
                settle(Long.parseLong(rest.trim()));
                continue;
            }
            if (call[0].equals("wifi")) {
                String[] words = rest.trim().split(" +");
                ScanResult ap = new ScanResult();
                ap.BSSID = words[0];
                ap.level = Integer.parseInt(words[1]);
                ap.frequency = Integer.parseInt(words[2]);
                accessPoints.add(ap);
                shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                        .setScanResults(accessPoints);
                continue;
            }
            if (call[0].equals("tap")) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                        : activity.getWindow().getDecorView();
                View view = find(root, rest);
                System.out.println(view == null ? "> tap: nothing shows " + rest : "> tapped " + rest);
                if (view != null) {
                    view.performClick();
                }
                settle(100);
                continue;
            }
            String name = call[0].contains(".") ? call[0] : "NativeJavaClass." + call[0];
            Class<?> cls = Class.forName("com.prisarex.utils." + name.substring(0, name.indexOf('.')));
            System.out.println("> " + line + "  =>  " + invoke(cls, name.substring(name.indexOf('.') + 1), rest));
            settle(100);
        }
        settle(500);
    }

    /** Calls the static method that takes as many arguments as the line gives, converting each to its type. */
    private static Object invoke(Class<?> cls, String name, String rest) throws Exception {
        for (Method method : cls.getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            String[] words = types.length == 0 ? new String[0] : rest.split(" ", types.length);
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())
                    || words.length != types.length || (types.length == 0 && !rest.isEmpty())) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = types[i] == int.class ? Integer.valueOf(words[i])
                        : types[i] == long.class ? Long.valueOf(words[i])
                        : types[i] == boolean.class ? Boolean.valueOf(words[i])
                        : types[i] == double.class ? Double.valueOf(words[i]) : words[i];
            }
            method.setAccessible(true);
            return method.invoke(null, values);
        }
        throw new NoSuchMethodException(cls.getSimpleName() + "." + name + " with those arguments");
    }

    /** The shown view under root whose text is text. */
    private static View find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the main looper (its clock kept with real time) and background work run for ms. */
    private void settle(long ms) throws InterruptedException {
        for (long spent = 0; spent <= ms; spent += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
            for (; printed < logs.size(); printed++) {
                System.out.println("  script: " + logs.get(printed).msg);
            }
        }
    }
}
