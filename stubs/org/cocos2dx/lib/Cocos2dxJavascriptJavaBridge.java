/*
 * Stand-in for the Cocos2d-x JavaScript bridge. There is no JS engine: every script it is given is logged under the
 * tag "evalString", where runs and tests read the callbacks.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "evalString";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 1;
    }
}
