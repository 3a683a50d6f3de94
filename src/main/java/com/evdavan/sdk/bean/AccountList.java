package com.evdavan.sdk.bean;

import java.util.List;

/**
 * The float-window tips reply: how long tips show and hide, the sequence mark to send next time, and the tips.
 */
public class AccountList {

    private long showIntervalSeconds;
    private long hideIntervalSeconds;
    private long sequence;
    private List<MessageType> messageTypes;

    public long getShowIntervalSeconds() {
        return showIntervalSeconds;
    }

    public long getHideIntervalSeconds() {
        return hideIntervalSeconds;
    }

    public long getSequence() {
        return sequence;
    }

    public List<MessageType> getMessageTypes() {
        return messageTypes;
    }
}
