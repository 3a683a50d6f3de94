/*
 * Singleton that starts a payment. It takes an order and a PayInfo, picks a screen from the pay
 * mode, and reports back through two listeners. startPay stores the order, copies user id, token,
 * verify flag, pay mode and sub type from the PayInfo, then launchPay branches. In mode 0 while
 * not offline, CreateOrderTask first asks the server for an order and then opens PaymentFragment
 * with that order's URL. Otherwise startPayUi opens QrCodeLoginFragment for mode 3, or a
 * forward-URL PaymentFragment for mode 1 or offline. Progress reaches PayCallback and the final
 * code reaches PayResultListener.
 */
package com.evdavan.pay;

import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.OrderResult;
import com.evdavan.pay.bean.PayInfo;
import com.evdavan.pay.helper.PayUtil;
import com.evdavan.pay.helper.ResourceUtil;
import com.evdavan.pay.request.PayApi;
import com.evdavan.pay.ui.BaseResultAsyncTask;
import com.evdavan.pay.ui.PayActivity;
import com.evdavan.pay.ui.PaymentFragment;
import com.evdavan.pay.ui.QrCodeLoginFragment;
import com.evdavan.pay.util.DeviceUtil;
import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.util.LogUtil2;

import java.util.HashMap;

public class PayManager extends BasePayManager {
    /**
     * Created by the first getInstance call; the context passed to later calls is ignored.
     */
    private static PayManager instance;
    private EvdavanOrder order;

    private PayCallback callback;
    private PayResultListener resultListener;
    /**
     * verifyEnabled, payMode and subType are overwritten by applyOrderInfo on every startPay.
     */
    private boolean verifyEnabled;
    private int payMode;
    private int subType;
    private String roleId;
    /**
     * Fallback server id from setRoleInfo, used by getServerId when the order's own server id is
     * 0.
     */
    private int defaultServerId;
    private String serverName;
    private int status = -1;
    private boolean autoClose = false;
    private boolean confirmSkip=false;
    public interface PayCallback {
        void onStart();

        void onSuccess();

        void onFailure();
    }

    public PayManager(Context context){
        super(context);
    }

    /**
     * @param context the context
     * @return the PayManager instance
     */
    public static synchronized PayManager getInstance(Context context) {
        // The method is synchronized, so two threads making the first call at the same time still
        // share one instance.
        if (instance == null) {
            instance = new PayManager(context);
        }
        return instance;
    }


    @Override
    public void setDebugLog(boolean isDebugLog) {
        // Only switches LogUtil2 logging; unlike the base version, it neither loads nor saves
        // SdkConfig.
        LogUtil2.setDebug(isDebugLog);
    }

    /**
     * 设置当前订单信息
     *
     * @param order EvdavanOrder
     */
    public void setOrder(EvdavanOrder order) {
        this.order = order;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    public void notifyComplete() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * 通知开始
     */
    public void notifyStart() {
        if (callback != null) {
            callback.onStart();
        }
    }
    /**
     * 通知失败
     */
    public void notifyFailure() {
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * The order must be a EvdavanOrder and the user info a PayInfo, or the casts throw
     * ClassCastException. applyOrderInfo must run before launchPay, because launchPay reads the
     * payMode it sets.
     */
    @Override
    public void startPay(Context context, Order order,  UserInfo userInfo,
                         LogoutListener closeListener,
                         PayResultListener resultListener) {
        // The order must be an EvdavanOrder, because the getters below read order fields through
        // it.
        setOrder((EvdavanOrder) order);
        applyOrderInfo((PayInfo) userInfo, closeListener);
        // Replaces any listener from an earlier payment, so notifyResult reaches only the latest
        // caller.
        this.resultListener = resultListener;
        launchPay(context, order);
    }
    private void launchPay(Context context, Order order) {
        // The tracking params come from buildParams, which reads the user id that applyOrderInfo
        // has just set.
        StatisticsManager.getInstance().trackEvent(context, "initSDKEvdavanOrder",
                PayUtil.buildParams(context));

        // payMode 0: create the order first, then open the payment page
        if (payMode == 0
                && !canPayOffline()) {
            // Example: payMode 0 with canPayOffline false goes here; payMode 0 with offline mode
            // on goes to startPayUi, which then opens the forward-URL page.
            new CreateOrderTask(context, order).start(0);
        } else {
            startPayUi(context);
        }
    }

    private void startPayUi(Context context) {
        // Mode 3 is tested before the offline check, so it opens the QR screen even when offline.
        if (payMode == 3) {
            Intent intent = PayActivity.createIntent(context, QrCodeLoginFragment.class);
            context.startActivity(intent);
        } else if (payMode == 1
                || canPayOffline()) {
            PayApi requester = new PayApi(context);
            String url = requester.getOrderForwardUrl(getUserInfo());

            Intent intent = PayActivity.createIntent(context, PaymentFragment.class);
            intent.putExtra("url", url);
            intent.putExtra("payType", 1);
            context.startActivity(intent);
        }
    }

    private class CreateOrderTask extends BaseResultAsyncTask {

        private PayApi requester;
        private Order order;
        private Context context2;

        public CreateOrderTask(Context context, Order order) {
            // The waiting text is looked up by the resource name "PayManager_waiting" in the app's
            // package.
            super(context, ResourceUtil.getStringResource(context, "PayManager_waiting"));
            this.context2 = context;
            this.order = order;
            requester = new PayApi(context2);
        }
        @Override
        protected Object doInBackground(Object[] params) {
            return requestOrder(params);
        }

        @Override
        protected boolean isNetworkUnavailable() {
            // When the network check reports no connection, PayCallback.onSuccess is fired through
            // notifyComplete before the result is returned.
            boolean unConnected = super.isNetworkUnavailable();
            if (unConnected) {
                notifyComplete();
            }
            return unConnected;
        }

        @Override
        protected void onDismiss() {
            super.onDismiss();
            // Each dismissal of the waiting UI fires notifyComplete after the base handling.
            notifyComplete();
        }

        protected ApiResult<?> requestOrder(Object... params) {
            // Asks the server for a new order with the current user info and the fixed argument 1.
            return requester.requestPay(getUserInfo(), 1);
        }

        @Override
        protected void onSucceed(ApiResult<?> result) {

            // 换取支付order
            final OrderResult orderResult = (OrderResult) result.getData();

            // 跳转支付
            Intent intent = PayActivity.createIntent(context2, PaymentFragment.class);

            intent.putExtra("url",
                        requester.getOrderUrl(getUserInfo(), orderResult.getOrderId()));
                intent.putExtra("payType", 1);
            intent.putExtra("evdavanOrderId", orderResult.getOrderId());
            context2.startActivity(intent);

            StatisticsManager.getInstance().trackEvent(context2,
                    "confirmSDKEvdavanOrder", PayUtil.buildParams(context2));
        }

        @Override
        protected void onFailed(ApiResult<?> result) {
            // On failure the result listener gets code 1, PayCallback.onSuccess fires through
            // notifyComplete, and then an error event is tracked.
            notifyResult(1);
            notifyComplete();
            onTokenExpired(result);
        }

        /**
         * Records an "initSDKEvdavanOrderError" event with the base params, the order price and
         * the server message.
         */
        private void onTokenExpired(ApiResult<?> result) {
            HashMap<String, String> params = PayUtil.buildParams(context2);
            params.put("money",
                    String.valueOf(PayManager.getInstance(context2).getPrice()));
            params.put("error", result.getMessage());
            StatisticsManager.getInstance().trackEvent(context2, "initSDKEvdavanOrderError", params);
        }
    }

    /**
     * 应用下单信息
     */
    private void applyOrderInfo(PayInfo payInfo, LogoutListener logoutListener) {
        // The close listener replaces the stored one only when it is non-null, so passing null
        // keeps the earlier one.
        setUserInfo(payInfo.getUserId(), payInfo.getUserToken(), logoutListener);
        verifyEnabled = payInfo.isVerifyEnabled();
        payMode = payInfo.getPayMode();
        subType = payInfo.getSubType();
    }

    public void notifyResult(int code) {
        if (resultListener != null) {
            resultListener.onResult(code);
        }
    }

    private boolean canPayOffline() {
        // True when DeviceUtil.useForwardPay says so or offline mode is set; either one sends
        // payment to the forward-URL page.
        return DeviceUtil.useForwardPay()
                || isOfflineMode();
    }

    public String getOrderNo() {
        return (order == null) ? "" : order.getOrderNo();
    }

    public int getPrice() {
        return (order == null) ? 0 : order.getPrice();
    }

    public String getDescription() {
        return (order == null) ? "" : order.getDescription();
    }

    public String getVerifySign() {
        return (order == null) ? "" : order.getVerifySign();
    }

    public int getAreaId() {
        return (order == null) ? 0 : order.getAreaId();
    }

    public String getGoodId() {
        return (order == null) ? "" : order.getGoodId();
    }

    public int getGoodNum() {
        return (order == null) ? 0 : order.getGoodNum();
    }

    public String getGoodInfo() {
        return (order == null) ? "" : order.getGoodInfo();
    }

    public int getServerId() {
        // Example: with an order whose server id is 0 and setRoleInfo(…, 7, …), this returns 7;
        // with no order it returns 0.
        return (order == null)
                ? 0
                : ((order.getServerId() == 0)? defaultServerId : order.getServerId());
    }

    public String getRoleId() {
        return roleId != null ? roleId : "";
    }

    public String getServerName() {
        return serverName != null ? serverName : "";
    }

    /**
     * roleLevel is stored in extraInfo; getExt reads the order's ext, not this field.
     */
    public void setRoleInfo(String roleId, String serverName, int serverId, String roleLevel) {
        this.roleId = roleId;
        this.serverName = serverName;
        this.defaultServerId = serverId;
        this.extraInfo = roleLevel;
    }

    private String extraInfo;
    public String getExt() {
        return (order == null) ? "" : order.getExt();
    }

    public void setAutoClose(boolean autoClose){
        this.autoClose = autoClose;
    }

    public void setConfirmSkip(boolean confirmSkip){
        this.confirmSkip = confirmSkip;
    }

    public boolean isVerifyEnabled() {
        return verifyEnabled;
    }

    public int getSubType() {
        return subType;
    }
}
