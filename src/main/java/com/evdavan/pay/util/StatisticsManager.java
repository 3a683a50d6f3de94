package com.evdavan.pay.util;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The SDK's event statistics, kept in the process: init records the app and channel, and in
 * debug mode each event is logged with its type and fields. Nothing is sent anywhere.
 */
public class StatisticsManager {

    private static final String TAG = "Statistics";
    private static final StatisticsManager INSTANCE = new StatisticsManager();

    private int appId;
    private int channelId;
    private boolean debug;

    /** Told when the statistics are ready. */
    public interface InitCallback {
        void onInit();
    }

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int appId, int channelId, InitCallback callback) {
        this.appId = appId;
        this.channelId = channelId;
        if (callback != null) {
            callback.onInit();
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Records an event of type 1, the SDK's only event type. */
    public void trackEvent(Context context, String event, Map<String, String> params) {
        trackEvent(context, 1, event, params);
    }

    public void trackEvent(Context context, int type, String event, Map<String, String> params) {
        if (debug) {
            Log.i(TAG, "app " + appId + " channel " + channelId + " type " + type + ": " + event + " " + params);
        }
    }
}
