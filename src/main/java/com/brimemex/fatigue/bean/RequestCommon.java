package com.brimemex.fatigue.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields of one request, sent as form fields and signed all together (see getMap).
 */
public class RequestCommon {

    private final Map<String, String> mMap = new HashMap<>();

    /**
     * A null value leaves the field out.
     */
    public RequestCommon put(String key, Object value) {
        if (value != null) {
            mMap.put(key, String.valueOf(value));
        }
        return this;
    }

    public void setTimestamp(String timestamp) {
        put("timestamp", timestamp);
    }

    public void setT(String t) {
        put("t", t);
    }

    public void setPlatformId(int platformId) {
        put("platformId", platformId);
    }

    public void setNdid(String ndid) {
        put("ndid", ndid);
    }

    public void setUdid(String udid) {
        put("udid", udid);
    }

    public void setDeviceName(String deviceName) {
        put("deviceName", deviceName);
    }

    public void setDevice(String device) {
        put("device", device);
    }

    public Map<String, String> getMap() {
        return mMap;
    }
}
