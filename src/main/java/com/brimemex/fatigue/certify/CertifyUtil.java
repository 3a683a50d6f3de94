/*
 * Runs a two-step real-name verification UI and submits the result. showCertifyDialog builds an
 * input dialog for a name and an ID card number and stores it in the static mCertifyDialog. Its
 * confirm button validates both fields and opens a confirmation dialog, whose positive button
 * calls certifyToServer. certifyToServer checks that a network is available, starts
 * SaveUserCertifyTask and routes the result. Success with info closes the input dialog and
 * notifies both callbacks; an invalid token closes it and signals intent code 1; other outcomes
 * show a toast and clear the fields, leaving the input dialog open.
 */
package com.brimemex.fatigue.certify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brimemex.fatigue.certify.callback.ICertifyCallback;
import com.brimemex.fatigue.certify.open.ISetCertifyIntentCallback;
import com.brimemex.fatigue.certify.util.StringUtil;
import com.brimemex.fatigue.certify.util.ToastManager;
import com.brimemex.fatigue.certify.view.EditTextWithClearButton;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.task.SaveUserCertifyTask;
import com.brimemex.fatigue.util.JsonUtil;
import com.brimemex.fatigue.util.LogUtil;
import com.brimemex.fatigue.util.NetworkUtil;
import com.brimemex.fatigue.util.UiUtil;

@SuppressWarnings("FieldCanBeLocal")
public class CertifyUtil {
    private static final String TAG = "FatiguePlatform CertifyUtil";

    /**
     * Status values reported to IGetCertifyInfoCallback; OneChannelUtil maps a boolean
     * hasCertificated to one of these two.
     */
    public static final int IS_CERTIFY = 1;
    public static final int NOT_CERTIFY = 0;
    public static final String IS_CERTIFY_MSG = "用户已实名";
    public static final String NOT_CERTIFY_MSG = "用户未实名";

    /**
     * Result codes from SaveUserCertifyTask and the OneSDK callbacks; certifyToServer handles
     * SUCCEED_CODE and FAIL_TOKEN_INVALID_CODE on their own and treats any other code as a
     * failure.
     */
    public static final int SUCCEED_CODE = 0; /// SUCCESS
    public static final int FAIL_CODE = 1;
    public static final int NOT_SUPPORT_CODE = -1; /// 渠道不支持查询是否实名
    public static final String NOT_SUPPORT_MSG = "此渠道不支持查询是否实名";
    public static final int FAIL_TOKEN_INVALID_CODE = 300003;
    public static final int FAIL_TIMEOUT_CODE = -5;

    /**
     * 定义渠道是官方还是独代
     */
    public static final int OFFICIAL_CERTIFY = 2; /// 官方
    public static final int CHANNEL_CERTIFY = 1; /// 独代
    public static final int OVERSEA_CERTIFY = 2; /// 海外

    /**
     * Kept static so that certifyToServer and invokeCertifyFail, which run from a task callback
     * after showCertifyDialog has returned, can still reach the input dialog; the dialog holds a
     * reference to the Context it was built with.
     */
    @SuppressLint("StaticFieldLeak")
    private static Dialog mCertifyDialog;

    /**
     * 显示实名认证的Dialog
     *
     * @param appVersion     apk版本号
     * @param sdkVersion     SDK版本号
     * @param version        实名认证接口版本号
     * @param appId          应用id
     * @param appKey         应用key
     * @param channelId      渠道id
     * @param userId         用户id
     * @param oneToken       用户token
     * @param tips           输入框上方显示的提示
     */
    public static void showCertifyDialog(final Context context, String appVersion, String sdkVersion, int version,
                                         int appId, String appKey, int channelId, String userId, String oneToken, String tips,
                                         final ISetCertifyIntentCallback iSetCertifyIntentCallback,
                                         final ICertifyCallback iCertifyCallback) {

        // A dialog from an earlier call that is still showing is closed before the field is
        // replaced; a failure while dismissing is only printed, so the new dialog is still built.
        try {
            if (mCertifyDialog != null && mCertifyDialog.isShowing()) {
                mCertifyDialog.dismiss();
                mCertifyDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mCertifyDialog = new Dialog(context);
        mCertifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout and every view id are resolved by resource name at runtime through
        // UiUtil.getResId, so the layout must define these exact names.
        View inflaterView = inflater.inflate(
                UiUtil.getResId(context, "lib_fatigue_certify_input_real_name_info", "layout"), null);
        final TextView titleView = (TextView) inflaterView.findViewById(
                UiUtil.getResId(context, "lib_certify_input_info_tips", "id"));
        final EditTextWithClearButton inputNameEdit = (EditTextWithClearButton) inflaterView.findViewById(UiUtil.getResId(
                context, "lib_certify_input_name_edit", "id"));
        final EditTextWithClearButton inputCardNumEdit = (EditTextWithClearButton) inflaterView.findViewById(UiUtil.getResId(
                context, "lib_certify_input_card_num_edit", "id"));

        // An empty or null tips value leaves the layout's default title text in place.
        if (!(TextUtils.isEmpty(tips))) {
            titleView.setText(tips);
        }

        Button inputConfirmButton = (Button) inflaterView.findViewById(
                UiUtil.getResId(context, "lib_certify_input_confirm_button", "id"));

        inputConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed before validation; each StringUtil check returns true for an
                // invalid value, and the click then ends without opening the confirmation dialog.
                String nameStr = inputNameEdit.getText().toString().trim();
                if (StringUtil.checkNameInvalid(context, nameStr)) {
                    return;
                }
                String cardStr = inputCardNumEdit.getText().toString().trim();
                if (StringUtil.checkCardNumInvalid(context, cardStr)) {
                    return;
                }

                // Only the trimmed values are confirmed and sent, so surrounding spaces never
                // reach the server.
                showConfirmDialog(context, appVersion, sdkVersion, version, appId, appKey, channelId, userId,
                        oneToken, nameStr, cardStr, iCertifyCallback, iSetCertifyIntentCallback);
            }
        });


        mCertifyDialog.setContentView(inflaterView);
        // Neither an outside touch nor the back key closes the input dialog, so it closes only
        // through certifyToServer's success or token-invalid branches or through a later
        // showCertifyDialog call.
        mCertifyDialog.setCanceledOnTouchOutside(false);
        mCertifyDialog.setCancelable(false);
        mCertifyDialog.show();

        // Size is set after show(); layoutParams first copies the window's current attributes, so
        // only width, height and the flags below change.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = mCertifyDialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            layoutParams.copyFrom(window.getAttributes());
            /// 横屏时宽度固定为565dp，竖屏时高度固定为320dp
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = UiUtil.getPixelByDIP(context, 565);
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = UiUtil.getPixelByDIP(context, 320);
            }
            window.setAttributes(layoutParams);
            // FLAG_FULLSCREEN hides the status bar while this dialog window is in front.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private static void showConfirmDialog(final Context context, final String appVersion, final String sdkVersion,
                                          final int version, final int platform, final String appId, final int cid,
                                          final String userId,  final String token, final String name,
                                          final String idCard, final ICertifyCallback iCertifyCallback,
                                          final ISetCertifyIntentCallback iSetCertifyIntentCallback) {
        // The confirmation dialog is a local that this class does not track, unlike the input
        // dialog; it opens on top of the still-showing input dialog.
        final Dialog mConfirmDialog = new Dialog(context);
        mConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        View mConfirmView = inflater.inflate(
                UiUtil.getResId(context, "lib_fatigue_certify_alert_dialog", "layout"), null);

        Button negativeButton = (Button) mConfirmView.findViewById(
                UiUtil.getResId(context, "lib_certify_negativeButton", "id"));
        Button positiveButton = (Button) mConfirmView.findViewById(
                UiUtil.getResId(context, "lib_certify_positiveButton", "id"));

        // Cancelling closes only the confirmation, returning the user to the input dialog with the
        // entered values intact.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmDialog != null) {
                    mConfirmDialog.dismiss();
                }
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission starts before the dismiss; certifyToServer returns after a no-network
                // toast or after calling execute() on the task, and the confirmation closes in
                // both cases.
                certifyToServer(context, appVersion, sdkVersion, version, platform, appId, cid,
                        userId, token, name, idCard, iCertifyCallback, iSetCertifyIntentCallback);
                if (mConfirmDialog != null) {
                    mConfirmDialog.dismiss();
                }
            }
        });

        mConfirmDialog.setContentView(mConfirmView);
        mConfirmDialog.setCanceledOnTouchOutside(false);
        // setCancelable is not called here, so the default applies and the back key can close this
        // dialog, unlike the input dialog.
        mConfirmDialog.show();

        Window window = mConfirmDialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setWindowAnimations(UiUtil.getResId(context, "LibTipDialog_EnterAnimationDialog", "style"));
        }
    }

    private static void certifyToServer(final Context context, String appVersion, String sdkVersion, int version,
                                        int platform, String appId, int cid, String userId,  String token,
                                        String name, String idCard, final ICertifyCallback iCertifyCallback,
                                        final ISetCertifyIntentCallback iSetCertifyIntentCallback) {

        // With no network, no callback fires and the input dialog stays open with the entered
        // values, so the user can simply confirm again.
        int networkType = NetworkUtil.getInstance(context).getNetworkType();
        // -1 表示当前无网络
        if (networkType == -1) {
            LogUtil.d(TAG, "certifyToServer Network error");
            ToastManager.makeShortToast(context, "网络连接不可用，请检查您当前的网络连接是否正常.");
            return;
        }

        // The context is cast to Activity, so this path requires showCertifyDialog to have
        // received an Activity; any other Context throws ClassCastException here.
        SaveUserCertifyTask.newTask((Activity) context, appVersion, sdkVersion, version, platform, appId, cid,
                userId, token, name, idCard, new ICertifyCallback() {
            @Override
            public void certifyResult(int code, String message, FatigueManageBaseInfo fatigueManageBaseInfo) {
                LogUtil.d(TAG, "certifyToServer code=" + code + " message=" + message + " info="
                        + JsonUtil.getJsonString(fatigueManageBaseInfo));

                // Success needs both code 0 and non-null info; code 0 with null info takes the
                // same failure path as any other error.
                if (code == SUCCEED_CODE) {
                    if (fatigueManageBaseInfo != null) {
                        ToastManager.makeShortToast(context, "实名认证成功");
                        // The caller's certify callback receives only this successful outcome;
                        // failures are reported to the user by toast alone.
                        if (iCertifyCallback != null) {
                            iCertifyCallback.certifyResult(code, message, fatigueManageBaseInfo);
                        }
                        if (mCertifyDialog != null && mCertifyDialog.isShowing()) {
                            mCertifyDialog.dismiss();
                        }

                        // 实名成功，可直接调用游戏进入游戏
                        if (iSetCertifyIntentCallback != null) {
                            iSetCertifyIntentCallback.setCertifyIntent(0);
                        }
                    }
                    else {
                        invokeCertifyFail(context, message);
                    }
                }
                else if (code == FAIL_TOKEN_INVALID_CODE) {
                    // A token-invalid result closes the input dialog instead of inviting a retry
                    // and passes intent code 1 to the caller, after which the message or a default
                    // text is shown.
                    if (mCertifyDialog != null && mCertifyDialog.isShowing()) {
                        mCertifyDialog.dismiss();
                    }
                    if (iSetCertifyIntentCallback != null) {
                        iSetCertifyIntentCallback.setCertifyIntent(1);
                    }
                    ToastManager.makeShortToast(context, TextUtils.isEmpty(message) ? "实名认证失败" : message);
                }
                else {
                    invokeCertifyFail(context, message);
                }
            }
        }).execute();
    }

    /**
     * Shows the message, or a default text when it is null or empty, then clears both fields so
     * the user re-enters them in the still-open input dialog; no caller callback is made.
     */
    private static void invokeCertifyFail(Context context, String message) {
        ToastManager.makeShortToast(context, TextUtils.isEmpty(message) ? "实名认证失败" : message);
        if (mCertifyDialog != null) {
            // The fields are found again through the static dialog, because the view references
            // from showCertifyDialog live only in its click listener.
            EditTextWithClearButton nameEdit = (EditTextWithClearButton) mCertifyDialog.findViewById(
                    UiUtil.getResId(context, "lib_certify_input_name_edit", "id"));
            EditTextWithClearButton cardNumEdit = (EditTextWithClearButton) mCertifyDialog.findViewById(
                    UiUtil.getResId(context, "lib_certify_input_card_num_edit", "id"));

            nameEdit.setText("");
            cardNumEdit.setText("");
        }
    }
}
