/*
 * Stand-in for the vivo union SDK: the order that a pay result speaks of.
 */
package com.vivo.unionsdk.open;

public class OrderResultInfo {
    public final String cpOrderNumber;

    public OrderResultInfo(String cpOrderNumber) {
        this.cpOrderNumber = cpOrderNumber;
    }
}
