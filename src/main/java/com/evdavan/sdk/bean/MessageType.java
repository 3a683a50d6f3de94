package com.evdavan.sdk.bean;

/**
 * A float-window tip: type (8 yellow tip, 11 system, 6 refuse), id, show order, expiry, text and icon.
 */
public class MessageType {

    private int type;
    private long messageId;
    private int order;
    private boolean expired;
    private String title;
    private String content;
    private String iconUrl;

    public int getType() {
        return type;
    }

    public long getMessageId() {
        return messageId;
    }

    public int getOrder() {
        return order;
    }

    public boolean isExpired() {
        return expired;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
