/*
 * Stand-in for the Cocos2d-x engine's local storage: it shares the helper's SharedPreferences.
 */
package org.cocos2dx.lib;

public class Cocos2dxLocalStorage {
    public static void removeItem(String key) {
        Cocos2dxHelper.prefs().edit().remove(key).apply();
    }
}
