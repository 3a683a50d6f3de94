package com.evdavan.sdk.bean;

/**
 * A system message: its type and id.
 */
public class SystemMessage {

    private int type;
    private long messageId;

    public int getType() {
        return type;
    }

    public long getMessageId() {
        return messageId;
    }
}
