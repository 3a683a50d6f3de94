package com.evdavan.sdk.bean;

/**
 * A private message: its session (pLid) and message (pMid) ids, media type and voice length in seconds.
 */
public class Message {

    private long pLid;
    private long pMid;
    private int type;
    private int voiceSec;

    public long getPLid() {
        return pLid;
    }

    public long getPMid() {
        return pMid;
    }

    public int getType() {
        return type;
    }

    public int getVoiceSec() {
        return voiceSec;
    }
}
