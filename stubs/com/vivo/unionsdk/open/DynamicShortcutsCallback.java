/*
 * Stand-in for the vivo union SDK (sign-in, billing, exit dialog): a callback it calls.
 */
package com.vivo.unionsdk.open;

public interface DynamicShortcutsCallback {
    void onDynamicShortcutsStatus(int status);
}
