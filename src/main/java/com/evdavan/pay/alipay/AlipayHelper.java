package com.evdavan.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Runs an Alipay payment off the main thread and hands the SDK's result text to the handler as
 * msg.obj of a message with the given what.
 */
public class AlipayHelper {

    public void pay(final String payload, final Handler handler, final int what, final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(payload, true);
                handler.sendMessage(Message.obtain(handler, what, result));
            }
        }).start();
    }
}
