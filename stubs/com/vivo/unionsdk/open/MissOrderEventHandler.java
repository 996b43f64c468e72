/*
 * Stand-in for the vivo union SDK (sign-in, billing, exit dialog): a callback it calls.
 */
package com.vivo.unionsdk.open;

public interface MissOrderEventHandler {
    void process(java.util.List<OrderResultInfo> orders);
}
