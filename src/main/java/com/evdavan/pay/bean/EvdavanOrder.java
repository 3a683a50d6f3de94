/*
 * A plain holder for one game order, filled through its setters and read by the payment flow.
 * Nothing here validates or computes any value; each field is stored and returned exactly as
 * given.
 */
package com.evdavan.pay.bean;

import com.evdavan.pay.Order;

/**
 * The game's order: its number, price, text, the store's verify sign, server, goods and extra data.
 */
public class EvdavanOrder extends Order {

    /**
     * The caller's order number; no null or duplicate check happens here.
     */
    private String orderNo;
    private int price;
    private String description;
    /**
     * Carried as given; nothing in this class computes or verifies the sign.
     */
    private String verifySign;
    private int areaId;
    private String goodId;
    /**
     * Until set, goodNum stays 0 like price, areaId and serverId, and the String fields stay null.
     */
    private int goodNum;
    private String goodInfo;
    private int serverId;
    private String ext;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVerifySign() {
        return verifySign;
    }

    public void setVerifySign(String verifySign) {
        this.verifySign = verifySign;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public String getGoodInfo() {
        return goodInfo;
    }

    public void setGoodInfo(String goodInfo) {
        this.goodInfo = goodInfo;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getExt() {
        return ext;
    }
}
