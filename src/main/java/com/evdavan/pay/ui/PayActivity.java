/*
 * Hosts one payment-flow fragment whose class comes from the intent built by createIntent.
 * handleIntent, called by BaseActivity during onCreate, reads that class and, for PaymentFragment,
 * copies the payment extras into the fragment arguments; loadContent then shows the fragment. A
 * settings deep link carrying goback=1 triggers a delayed goBack through backHandler. Closing
 * after a payType 1 flow asks PayManager to ensure its config.
 */
package com.evdavan.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.evdavan.pay.PayManager;
import com.evdavan.pay.helper.ResourceUtil;
import com.evdavan.sdk.util.ToastUtil;

/**
 * Generic activity used to host payment fragments such as {@link PaymentFragment}.
 */
public class PayActivity extends BaseActivity{

    /**
     * Stays 0 unless the fragment is PaymentFragment, where the extra defaults to 1; closeActivity
     * branches on it.
     */
    private int payType;

    /**
     * Created when the activity is constructed, so it uses the main thread's Looper and goBack
     * runs on the UI thread.
     */
    private Handler backHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                PayActivity.this.goBack((Bundle) null);
            }
        }
    };

    /**
     * Posted 3000 ms after the deep link arrives. It does not go back itself; it queues a message
     * with arg1 set to 1 for backHandler.
     */
    private Runnable backRunnable = new Runnable() {
        @Override
        public void run() {
            PayActivity.this.sendBackMessage();
        }
    };

    private void sendBackMessage(){
        Message message = Message.obtain();
        message.arg1 = 1;
        backHandler.sendMessage(message);
    }

    @Override
    protected void handleIntent(Intent intent) {
        fragmentClass = (Class<? extends Fragment>)intent.getSerializableExtra("fragmentClazz");
        // BaseActivity and this class each have their own private initFromIntent. This call
        // reaches PayActivity's version, which needs fragmentClass set on the line above.
        initFromIntent(intent);
    }

    private void initFromIntent(Intent intent){
        // Extras are copied only for PaymentFragment. payType defaults to 1 and evdavanOrderId to 0.
        if(PaymentFragment.class.equals(fragmentClass)){
            payType = intent.getIntExtra("payType", 1);
            arguments.putInt("payType", payType);
            arguments.putString("url", intent.getStringExtra("url"));
            arguments.putLong("evdavanOrderId", intent.getLongExtra("evdavanOrderId", 0));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Returning from the payment settings with goback=1 shows a tip and goes back after a delay
        if ((intent.getDataString() == null
                || !intent.getDataString().equals("laohupay://alipay/fastpay/settings?goback=0"))
                && intent.getDataString() != null
                && intent.getDataString().equals("laohupay://alipay/fastpay/settings?goback=1")) {
            ToastUtil.show(this, ResourceUtil.getStringResource(context, "lib_pay_activity_tips"));
            backHandler.postDelayed(backRunnable, 3000);
        }
    }

    @Override
    protected void loadContent() {
        showFragment(fragmentClass, arguments);
    }

    @Override
    protected void onDestroy() {
        // The delayed runnable and its follow-up message both go through backHandler, so this one
        // call cancels both and goBack cannot run after destruction.
        backHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public void closeActivity(){
        super.closeActivity();

        // payType is 0 for fragments other than PaymentFragment, so only PaymentFragment flows
        // with type 1, whether defaulted or explicit, reach ensureConfig.
        if (payType == 1) {
            PayManager.getInstance(context).ensureConfig();
        }
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> clzz){
        Intent intent = new Intent(context, PayActivity.class);
        // NEW_TASK allows starting from a non-Activity context. The fragment class travels as a
        // Serializable extra that handleIntent reads back.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragmentClazz", clzz);
        return intent;
    }

}
