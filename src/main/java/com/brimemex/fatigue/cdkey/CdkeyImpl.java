/*
 * Shows an activation-code dialog, asks the server whether this account needs a code, and if so
 * exchanges the code the user types. showCertifyDialog stores the request fields, builds the
 * dialog in the loading state, then either goes to retry when there is no network or starts
 * QueryCdkeyTask. Task callbacks and button clicks set mState and then render it through
 * switchUiState, reading view fields that showCdkeyDialog fills, so the dialog must exist before
 * any of them runs. The caller's callback gets only cdkeyPass, either when the query says no code
 * is needed or when an exchange succeeds.
 */
package com.brimemex.fatigue.cdkey;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.brimemex.fatigue.callback.BaseIResponseCallback;
import com.brimemex.fatigue.cdkey.net.bean.QueryCdkey;
import com.brimemex.fatigue.cdkey.open.IOpenCdkeyCetifyCallback;
import com.brimemex.fatigue.certify.util.ToastManager;
import com.brimemex.fatigue.task.ExchangeCdkeyTask;
import com.brimemex.fatigue.task.QueryCdkeyTask;
import com.brimemex.fatigue.util.JsonUtil;
import com.brimemex.fatigue.util.LogUtil;
import com.brimemex.fatigue.util.NetworkUtil;
import com.brimemex.fatigue.util.UiUtil;

/**
 * Runs the cdkey dialog as a state machine over mState: 0 loading, 1 input, 2 hide, 3 retry.
 * switchUiState only renders the current mState, so callers set mState first.
 */
public class CdkeyImpl {

    private static final String TAG = "FatiguePlatform CdkeyImpl";


    /**
     * Error code that setRetryInfo and showExchangeInfo check so they can show a timeout text
     * instead of the server's msg.
     */
    private static final int TIMEOUT_ERROR = -5;

    /**
     * openActCode value that means a code must be entered. Any other value, such as 0, lets the
     * account through at once.
     */
    private static final int ACT_OPEN = 1;

    private int mAppId;
    private int mServerId;
    /**
     * Holds the sourceId argument. doQueryCdkey refuses to run while it is empty.
     */
    private String mAppKey;
    private String mUserId;
    private String mToken;
    /**
     * Trimmed text from the edit box. It is set just before the exchange and read again by the
     * success and failure events after the task answers.
     */
    private String mInputCode;
    private boolean mNeedCdkey;
    /**
     * One of the STATE_ constants below. Java starts it at 0, loading, until showCdkeyDialog sets
     * it explicitly.
     */
    private int mState;


    /**
     * Must be an Activity, because both tasks cast it before they start.
     */
    private Context mContext;
    private IOpenCdkeyCetifyCallback mIOpenCdkeyCetifyCallback;

    /**
     * A new dialog is created on every showCertifyDialog call. The view fields below belong to
     * whichever dialog was built last.
     */
    private Dialog mCdkeyDialog;
    private TextView mTitleText;
    private ImageView mCloseImage;
    private LinearLayout mLoadingLayout;
    private LinearLayout mCdkeyLayout;
    private ImageView mTimeoutImage;
    private EditText mInputEdit;
    private TextView mInfoText;
    private Button mButton;

    /**
     * Stores every argument before building the dialog, because the click handlers and task
     * callbacks read these fields later. A second call replaces the stored values and the dialog.
     */
    public void showCertifyDialog(Context context, int appId, int serverId, String sourceId, String userId, final String sessionId, IOpenCdkeyCetifyCallback iOpenCdkeyCetifyCallback) {
        mContext = context;
        mAppId = appId;
        mServerId = serverId;
        mAppKey = sourceId;
        mUserId = userId;
        mToken = sessionId;
        mIOpenCdkeyCetifyCallback = iOpenCdkeyCetifyCallback;


        // The dialog has to exist before the network check, because that branch writes into
        // mInfoText.
        showCdkeyDialog();

        // A network type of -1 is treated as no connection: the retry screen shows with that
        // message, the retry-view event is sent, and no query starts.
        if (NetworkUtil.getInstance(mContext).getNetworkType() == -1) {
            LogUtil.d(TAG, "showCertifyDialog Network error");
            mState = 3;
            String msg = "网络连接不可用，请检查您当前的网络连接是否正常.";
            mInfoText.setText(msg);
            switchUiState();

            CDkeyDfgaApi.INSTANCE.uploadOpenCDKeyRetryView(mContext,msg);
            return;
        }

        // The dialog is already in the loading state, so the query starts with only the spinner
        // visible.
        doQueryCdkey();
    }

    /**
     * Dismisses any dialog still showing, inflates the layout, wires both click handlers, renders
     * the loading state, shows the dialog and then sizes its window by orientation.
     */
    private void showCdkeyDialog() {
        // Any exception while dismissing the old dialog is printed and ignored, so a new dialog is
        // still built.
        try {
            if (mCdkeyDialog != null && mCdkeyDialog.isShowing()) {
                mCdkeyDialog.dismiss();
                mCdkeyDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCdkeyDialog = new Dialog(mContext);
        mCdkeyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout, ids and style are looked up by name at run time, so the resource names must
        // match these strings exactly.
        View mainView = LayoutInflater.from(mContext).inflate(UiUtil.getResId(mContext, "lib_fatigue_cdkey_input_dialog", "layout"), null);
        mCloseImage = (ImageView) mainView.findViewById(UiUtil.getResId(mContext, "lib_fatigue_cdkey_close", "id"));
        // Close only dismisses the dialog and sends an event. It never calls the callback, so the
        // caller gets no cdkeyPass.
        mCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mState = 2;
                switchUiState();
                CDkeyDfgaApi.INSTANCE.uploadClickCDKeyCloseButton(mContext);
            }
        });
        mTitleText = (TextView) mainView.findViewById(UiUtil.getResId(mContext, "lib_fatigue_cdkey_title", "id"));
        mLoadingLayout = (LinearLayout) mainView.findViewById(UiUtil.getResId(mContext, "lib_fatigue_cdkey_loading", "id"));
        mCdkeyLayout = (LinearLayout) mainView.findViewById(UiUtil.getResId(mContext, "lib_fatigue_cdkey_layout", "id"));
        mTimeoutImage = (ImageView) mainView.findViewById(UiUtil.getResId(mContext, "lib_fatigue_cdkey_timeout_img", "id"));
        mInputEdit = (EditText) mainView.findViewById(UiUtil.getResId(mContext, "lib_fatigue_cdkey_input_edit", "id"));
        mInfoText = (TextView) mainView.findViewById(UiUtil.getResId(mContext, "lib_fatigue_cdkey_info_text", "id"));
        mButton = (Button) mainView.findViewById(UiUtil.getResId(mContext, "lib_fatigue_cdkey_confirm_button", "id"));
        // What the button does depends on mState. In input it submits the code, in retry it runs
        // the query again, and in loading or hide it does nothing.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == 1) {
                    // Trimming makes whitespace-only input count as empty. For example, "  "
                    // becomes "" and only the toast appears.
                    mInputCode = mInputEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(mInputCode)) {
                        mState = 0;
                        switchUiState();
                        doExchangeCdkey();
                    } else {
                        ToastManager.makeShortToast(mContext, "请输入激活码");
                    }

                    // The submit event is sent whether or not the input was empty.
                    CDkeyDfgaApi.INSTANCE.uploadClickCDKeySubmitButton(mContext);
                } else if (mState == 3) {
                    CDkeyDfgaApi.INSTANCE.uploadClickCDKeyRetryButton(mContext);

                    // The network is checked again on retry. If there is still none, the dialog
                    // stays in retry with the message and no query starts.
                    if (NetworkUtil.getInstance(mContext).getNetworkType() == -1) {
                        LogUtil.d(TAG, "STATE_RETRY click Network error");
                        mState = 3;
                        String msg = "网络连接不可用，请检查您当前的网络连接是否正常.";
                        mInfoText.setText(msg);
                        switchUiState();
                        return;
                    }
                    mState = 0;
                    switchUiState();
                    doQueryCdkey();
                }
            }
        });

        // The views were already found on mainView, so rendering works before setContentView
        // attaches it.
        mState = 0;
        switchUiState();

        mCdkeyDialog.setContentView(mainView);
        // Back and outside touches cannot dismiss the dialog. It closes only through state 2 or
        // the default branch in switchUiState.
        mCdkeyDialog.setCanceledOnTouchOutside(false);
        mCdkeyDialog.setCancelable(false);
        mCdkeyDialog.show();

        // Copies the current window attributes, then overrides the size. Landscape uses 540dp wide
        // and full height. Portrait uses full width and 320dp high.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = mCdkeyDialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            layoutParams.copyFrom(window.getAttributes());
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = UiUtil.getPixelByDIP(mContext, 540);
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = UiUtil.getPixelByDIP(mContext, 320);
            }
            window.setAttributes(layoutParams);
            // Fullscreen flag and the enter animation style are applied after the size.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setWindowAnimations(UiUtil.getResId(mContext, "LibFatigueCdkeyDialog_EnterAnimationDialog", "style"));
        }
    }

    /**
     * With an empty app key, it toasts and closes the dialog without calling the callback.
     * Otherwise it runs QueryCdkeyTask with the stored request fields.
     */
    private void doQueryCdkey() {
        if (TextUtils.isEmpty(mAppKey)) {
            ToastManager.makeShortToast(mContext, "Please init first!!!");
            mState = 2;
            switchUiState();
            return;
        }

        // If mContext is not an Activity, this cast throws ClassCastException.
        QueryCdkeyTask.newTask((Activity) mContext, mAppId, mServerId, mAppKey, mUserId, mToken, new
                BaseIResponseCallback<QueryCdkey>() {
                    @Override
                    public void onSuccess(QueryCdkey t, String msg) {
                        LogUtil.d(TAG, "QueryCdkeyTask onSuccess code=" + JsonUtil.getJsonString(t) + " msg=" + msg);
                        // A null body or result goes to retry, which setRetryInfo renders. If
                        // openActCode is 1 the input is shown. Any other code calls cdkeyPass and
                        // closes. The switchUiState below renders those two.
                        if (t != null && t.getResult() != null) {
                            if (t.getResult().getOpenActCode() == ACT_OPEN) {
                                mNeedCdkey = true;
                                mState = 1;
                                CDkeyDfgaApi.INSTANCE.uploadOpenCdKeyView(mContext);
                            } else {
                                mState = 2;
                                if(mIOpenCdkeyCetifyCallback != null){
                                    // cdkeyPass runs before the switchUiState call below dismisses
                                    // the dialog.
                                    mIOpenCdkeyCetifyCallback.cdkeyPass();
                                }
                                mNeedCdkey = false;
                            }
                        } else {
                            mState = 3;
                            // The answer's code is 0, so the text is the msg or the generic one.
                            setRetryInfo(0, msg);
                            // The event carries the raw msg, even when the dialog shows the
                            // generic text instead.
                            CDkeyDfgaApi.INSTANCE.uploadOpenCDKeyRetryView(mContext,msg);
                            // Returning skips the final switchUiState, because setRetryInfo has
                            // already rendered the retry state.
                            return;
                        }

                        switchUiState();

                    }

                    @Override
                    public void onFail(int code, String msg) {
                        LogUtil.d(TAG, "QueryCdkeyTask onFail code=" + code + " msg=" + msg);
                        mState = 3;
                        // setRetryInfo calls switchUiState itself, so mState must already be 3
                        // here.
                        setRetryInfo(code, msg);

                        CDkeyDfgaApi.INSTANCE.uploadOpenCDKeyRetryView(mContext,msg);


                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.d(TAG, "QueryCdkeyTask onError code=" + code + " msg=" + msg);
                        mState = 3;
                        // An error is handled the same way as a failure: retry screen, chosen text
                        // and retry-view event.
                        setRetryInfo(code, msg);

                        CDkeyDfgaApi.INSTANCE.uploadOpenCDKeyRetryView(mContext,msg);
                    }
                }).execute();
    }

    /**
     * Picks the retry text. Code -5 shows the timeout text. Otherwise a non-empty msg is shown,
     * and an empty one falls back to "服务异常". For example, code 1 with msg "" shows "服务异常". It then
     * renders whatever mState already holds.
     */
    private void setRetryInfo(int code, String msg) {
        if (code == TIMEOUT_ERROR) {
            mInfoText.setText("网络链接超时");
        } else {
            if (!TextUtils.isEmpty(msg)) {
                mInfoText.setText(msg);
            } else {
                mInfoText.setText("服务异常");
            }
        }

        switchUiState();
    }

    /**
     * The network is checked again because time may pass after the query. Without it, a toast
     * appears and the dialog returns to input with the typed text still in the box.
     */
    private void doExchangeCdkey() {
        if (NetworkUtil.getInstance(mContext).getNetworkType() == -1) {
            LogUtil.d(TAG, "showCertifyDialog Network error");
            String msg = "网络连接不可用，请检查您当前的网络连接是否正常.";
            ToastManager.makeShortToast(mContext, msg);
            mState = 1;
            switchUiState();
            return;
        }

        // The request sends the stored fields plus mInputCode. The same Activity cast applies as
        // in the query.
        ExchangeCdkeyTask.newTask((Activity) mContext, mAppId, mServerId, mAppKey, mUserId, mToken, mInputCode,
                new BaseIResponseCallback<BaseResponseCommon>() {
                    @Override
                    public void onSuccess(BaseResponseCommon baseResponseCommon, String msg) {
                        LogUtil.d(TAG, "ExchangeCdkeyTask onSuccess code=" + JsonUtil.getJsonString(baseResponseCommon) + " msg=" + msg);
                        // On success, cdkeyPass runs, then the dialog is dismissed and a toast
                        // shows msg, or "激活成功" when msg is empty.
                        if(mIOpenCdkeyCetifyCallback != null){
                            mIOpenCdkeyCetifyCallback.cdkeyPass();
                        }
                        mState = 2;
                        switchUiState();
                        ToastManager.makeShortToast(mContext, TextUtils.isEmpty(msg) ? "激活成功" : msg);

                        //埋点
                        CDkeyDfgaApi.INSTANCE.uploadVerifyCDKeySuccess(mContext, mUserId, mInputCode);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        LogUtil.d(TAG, "doCdkeyVadliate onFail code=" + code + " msg=" + msg);
                        // Failures and errors both go back to input through showExchangeInfo, so
                        // the user can correct the code and submit again.
                        showExchangeInfo(code, msg);

                        //埋点
                        CDkeyDfgaApi.INSTANCE.uploadVerifyCDKeyFail(mContext, mUserId, mInputCode);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.d(TAG, "doCdkeyVadliate onError code=" + code + " msg=" + msg);
                        showExchangeInfo(code, msg);

                        //埋点
                        CDkeyDfgaApi.INSTANCE.uploadVerifyCDKeyFail(mContext, mUserId, mInputCode);
                    }
                }).execute();
    }

    /**
     * A timeout code replaces msg with a fixed text. An empty msg shows an empty toast. The dialog
     * then returns to input.
     */
    private void showExchangeInfo(int code, String msg) {
        if (code == TIMEOUT_ERROR) {
            msg = "激活失败，验证超时，请稍后重试";
        }
        ToastManager.makeShortToast(mContext, TextUtils.isEmpty(msg) ? "" : msg);

        // Rendering input resets mInfoText to the prompt, so the failure reason appears only in
        // the toast.
        mState = 1;
        switchUiState();
    }

    //通过状态切换不同的UI、按钮文字、事件, 如果处于状态切换到STATE_HIDE就关闭弹框
    private static final int STATE_LOADING = 0;
    private static final int STATE_INPUT = 1;
    private static final int STATE_HIDE = 2;
    private static final int STATE_RETRY = 3;

    /**
     * Renders mState without changing it. Loading hides the close icon, so the user cannot close
     * the dialog during a request. Retry leaves mInfoText as its caller set it, while input
     * overwrites it with the prompt.
     */
    private void switchUiState() {
        switch (mState) {
            case STATE_LOADING:
                mTitleText.setVisibility(View.VISIBLE);
                mTitleText.setText("激活码");

                mCloseImage.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                mCdkeyLayout.setVisibility(View.GONE);
                break;
            case STATE_INPUT:
                mTitleText.setVisibility(View.VISIBLE);
                mTitleText.setText("填写激活码");

                mCloseImage.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.GONE);
                mCdkeyLayout.setVisibility(View.VISIBLE);
                mInputEdit.setVisibility(View.VISIBLE);
                mTimeoutImage.setVisibility(View.GONE);
                mButton.setText("确认");
                mInfoText.setText("需要激活账号才可以登录，请输入激活码");
                break;
            case STATE_HIDE:
                // Only dismisses the dialog. The object and its views stay referenced until the
                // next showCertifyDialog builds a new one.
                if (mCdkeyDialog != null && mCdkeyDialog.isShowing()) {
                    mCdkeyDialog.dismiss();
                }
                break;
            case STATE_RETRY:
                // INVISIBLE rather than GONE, so the title keeps its space in the retry layout.
                mTitleText.setVisibility(View.INVISIBLE);
                mCloseImage.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.GONE);
                mCdkeyLayout.setVisibility(View.VISIBLE);
                mInputEdit.setVisibility(View.GONE);
                mTimeoutImage.setVisibility(View.VISIBLE);
                mButton.setText("重试");
                break;
            default:
                // Any value outside 0 to 3 closes the dialog the same way as hide.
                if (mCdkeyDialog != null && mCdkeyDialog.isShowing()) {
                    mCdkeyDialog.dismiss();
                }
                break;
        }
    }
}
