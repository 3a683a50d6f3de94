/*
 * Tracks a scanned QR code by repeatedly querying the server with the scan code and turning each
 * response into a QrCodeState. startPolling sends one query through PayTaskHelper. Its callbacks
 * map the result to a state and, for pending codes or network errors, post a delayed message to
 * PollHandler, which calls startPolling again three seconds later, so polling is a chain of single
 * requests rather than a timer. updateState holds the current state and notifies the StateListener
 * only when the state differs from the previous one. stopPolling ends the chain by removing queued
 * retry messages.
 */
package com.evdavan.pay.scan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.pay.bean.LoginInfo;
import com.evdavan.pay.helper.PayUtil;
import com.evdavan.pay.request.PayApi;
import com.evdavan.pay.request.PayTask;
import com.evdavan.pay.request.PayTaskHelper;
import com.evdavan.pay.util.StatisticsManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Controller for handling the QR code scan login process.
 * <p>
 * This controller manages the QR code scanning workflow including polling for
 * state changes, handling login events, and providing status updates to callers.
 * It uses a handler to manage asynchronous polling and state transitions.
 * </p>
 */
public class ScanLoginController {

    /**
     * Last reported state; starts at INIT and is assigned only in updateState, which uses it to
     * suppress repeated notifications for the same state.
     */
    private QrCodeState state = QrCodeState.INIT;

    /**
     * Optional; while null, state changes are still recorded but not reported to anyone.
     */
    private StateListener listener = null;

    private PollHandler handler = null;

    /**
     * Selects which failure event is tracked for unrecognised result codes: 0 logs
     * scanLoginQRCodeFail, 1 logs scanIAPQRCodeFail, and any other value logs nothing.
     */
    private int mode;

    /**
     * Constructs a controller configured for a specific scan mode.
     *
     * @param context the context used for polling and statistics
     * @param mode the scan login mode selector
     */
    public ScanLoginController(Context context, int mode) {
        // A Handler built without a Looper binds to the Looper of the thread running this
        // constructor, so retries and the delayed PAY_COMPLETE are delivered on that thread.
        handler = new PollHandler(context);
        this.mode = mode;
    }

    /**
     * Registers a listener to receive QR scan state updates.
     *
     * @param listener callback invoked whenever the scan state changes
     */
    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Issues a single query for scanCode; polling repeats only because the callbacks below
     * schedule the next call through the handler.
     */
    public void startPolling(final Context context, final String scanCode) {
        PayTask task = new PayTask.Builder()
                .setSource(new PayTaskHelper.PayResultSource() {
                    @Override
                    public ApiResult<LoginInfo> request() {
                        return new PayApi(context)
                                .queryQrInfo(scanCode);
                    }
                })
                .setCallback(new PayTaskHelper.EmptyPayCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(ApiResult<LoginInfo> result) {
                        super.onSuccess(result);
                        LoginInfo info = result.getData();
                        // Status 0 in a successful response is reported as LOGIN_SUCCESS; any
                        // other status, or a null body, leaves the state unchanged and ends
                        // polling, because no retry is scheduled here.
                        if (info != null && info.getStatus() == 0) {
                            updateState(QrCodeState.LOGIN_SUCCESS, info);
                        }
                    }

                    @Override
                    public void onFailure(
                            ApiResult<LoginInfo> result) {
                        super.onFailure(result);

                        HashMap<String, String> map = PayUtil.emptyParams();
                        // QR progress arrives as failure codes: 100 maps to SCANNED, 101 to
                        // WAITING, 102 to EXPIRED, and any other code to INIT.
                        switch (result.getCode()) {
                            case 100:
                                updateState(QrCodeState.SCANNED, result.getData());
                                // Within code 100, data status 0 keeps polling. Status 1 stops
                                // polling and posts message 2, so PAY_COMPLETE is reported three
                                // seconds later. Any other status stops polling with the state
                                // left at SCANNED.
                                if (result.getData().getStatus() == 0) {
                                    //二维码已经扫描，但需要确认
                                    scheduleRetry(scanCode);
                                } else if (result.getData().getStatus() == 1) {
                                    //扫码支付成功
                                    handler.sendEmptyMessageDelayed(2, 3 * 1000);
                                }
                                break;
                            case 101:
                                // WAITING is reported once, then polling continues every three
                                // seconds until a different code arrives.
                                updateState(QrCodeState.WAITING, result.getData());
                                scheduleRetry(scanCode);
                                break;
                            case 102:
                                // An expired code ends polling; checking a new code needs a fresh
                                // startPolling call.
                                updateState(QrCodeState.EXPIRED, result.getData());
                                break;
                            default:
                                // Unrecognised codes end polling. If the state is already INIT the
                                // listener is not called again, but the failure event is still
                                // tracked on every such response.
                                updateState(QrCodeState.INIT, result.getData());
                                if (mode == 0) {
                                    map.put("errorCode", Integer.toString(result.getCode()));
                                    StatisticsManager.getInstance().trackEvent(
                                            context, "scanLoginQRCodeFail", map);
                                } else if (mode == 1) {
                                    map.put("errorCode", Integer.toString(result.getCode()));
                                    StatisticsManager.getInstance().trackEvent(
                                            context, "scanIAPQRCodeFail", map);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        super.onNetworkError();
                        // Network errors retry with the same scan code and leave the state
                        // unchanged, so polling carries on through outages.
                        scheduleRetry(scanCode);
                    }

                    @Override
                    public boolean isShowLoading() {
                        return false;
                    }

                }).build();
        PayTaskHelper.getInstance().startPay(context, task);
    }

    /**
     * A retry is message what 1 with the scan code in obj, delayed 3 * 1000 = 3000 ms; stopPolling
     * removes messages by that same what value.
     */
    private void scheduleRetry(String scanCode) {
        handler.sendMessageDelayed(
                handler.obtainMessage(1, scanCode), 3 * 1000);
    }

    /**
     * Compares with equals, so two calls with the same state notify once, and the info passed by
     * the repeated call is not delivered.
     */
    public void updateState(QrCodeState state, LoginInfo info) {
        if (!this.state.equals(state)) {
            this.state = state;
            if (listener != null) {
                listener.onStateChanged(state, info);
            }
        }
    }

    /**
     * Only queued what-1 retries are removed; a what-2 message already queued is left in place.
     */
    public void stopPolling() {
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * Message 1 restarts a poll using the scan code in obj, and message 2 reports PAY_COMPLETE.
     * Both are ignored once the weakly held context has been collected.
     */
    private class PollHandler extends Handler {

        private WeakReference<Context> contextRef;

        PollHandler(Context context){
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (contextRef.get() != null) {
                switch (msg.what) {
                    case 1:
                        String scanCode =
                                (String)msg.obj;
                        startPolling(contextRef.get(), scanCode);
                        break;
                    case 2:
                        updateState(QrCodeState.PAY_COMPLETE, null);
                        break;
                }
            }

        }
    }

    /**
     * Listener for responding to QR login state changes.
     */

    public interface StateListener {

        /**
         * info is null for PAY_COMPLETE and may also be null when the response carried no data.
         */
        void onStateChanged(QrCodeState state, LoginInfo info);
    }

    /**
     * Enumeration of all possible QR code scan states.
     */
    public enum QrCodeState {

        INIT,

        WAITING,

        EXPIRED,

        SCANNED,

        LOGIN_SUCCESS,

        PAY_COMPLETE
    }
}
