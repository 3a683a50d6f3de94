package com.brimemex.fatigue.net;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class ClientVolleyErrorCode {

    private static final int TIMEOUT = -5;
    private static final int NO_ANSWER = -1;

    /**
     * -5 for a timeout, the HTTP status when the server answered, else -1.
     */
    public static int getVolleyErroryCode(VolleyError error) {
        if (error instanceof TimeoutError) {
            return TIMEOUT;
        }
        return error != null && error.networkResponse != null ? error.networkResponse.statusCode : NO_ANSWER;
    }
}
