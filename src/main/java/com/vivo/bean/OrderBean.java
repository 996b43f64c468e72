/*
 * Immutable order data for vivo pay signing. All five fields are set once in the constructor and
 * only read afterwards.
 */
package com.vivo.bean;

public class OrderBean {
    /**
     * The game's own order number, as opposed to one from vivo.
     */
    private final String cpOrderNumber;
    private final String notifyUrl;
    /**
     * Kept as a string and passed on exactly as given; nothing here parses or checks it.
     */
    private final String orderAmount;
    private final String productName;
    private final String productDesc;

    public OrderBean(String cpOrderNumber, String notifyUrl, String orderAmount, String productName, String productDesc) {
        this.cpOrderNumber = cpOrderNumber;
        this.notifyUrl = notifyUrl;
        this.orderAmount = orderAmount;
        this.productName = productName;
        this.productDesc = productDesc;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }
}
