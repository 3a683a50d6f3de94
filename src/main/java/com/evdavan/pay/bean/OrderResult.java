package com.evdavan.pay.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The reply to creating an order: the order id the pay page is opened with.
 */
public class OrderResult {

    @Expose
    @SerializedName("orderId")
    private long orderId;

    public long getOrderId() {
        return orderId;
    }
}
