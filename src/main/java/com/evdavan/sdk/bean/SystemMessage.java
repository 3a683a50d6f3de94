package com.evdavan.sdk.bean;

/**
 * A system message: its type and id, its text and its time (ms).
 */
public class SystemMessage {

    private int type;
    private long messageId;
    private String content;
    private long time;

    public int getType() {
        return type;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
