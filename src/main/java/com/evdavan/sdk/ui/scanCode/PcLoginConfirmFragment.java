/*
 * Asks the signed-in user to confirm a desktop sign-in started by scanning a QR code, and sends
 * that confirmation to the server. The arguments carry the game name, QR value and app id. The
 * view shows the game and the current account and offers account switching and a confirm area. A
 * ten-minute countdown starts with the view and pauses and resumes with the fragment; on expiry it
 * shows a non-cancelable dialog whose button leaves the screen. Tapping the confirm area runs
 * PcLoginTask, which either broadcasts success and closes the activity or shows the error in the
 * same dialog.
 */
package com.evdavan.sdk.ui.scanCode;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.common.PlatformParams;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseResponseTask;
import android.os.CountDownTimer;
import android.os.SystemClock;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashMap;

public class PcLoginConfirmFragment extends BaseFragment {

    @ViewMapping(str_ID = "lib_login_game_name", type = "id")
    private TextView gameNameView;
    @ViewMapping(str_ID = "lib_login_username", type = "id")
    private TextView usernameView;
    @ViewMapping(str_ID = "lib_login_type", type = "id")
    private ImageView platformIcon;
    @ViewMapping(str_ID = "lib_change_account", type = "id")
    private TextView changeAccountView;
    @ViewMapping(str_ID = "lib_login_layout", type = "id")
    private LinearLayout loginLayout;

    private CountDownTimer countdownTimer;
    /**
     * Absolute deadline on the elapsedRealtime clock, 0 until the first countdown. Keeping the end
     * time rather than a duration lets a restarted timer count only what is left.
     */
    private long countdownEndTime;
    /**
     * Set once the timer finishes, so onResume does not start a fresh countdown after expiry.
     */
    private boolean countdownFinished;

    private String gameName = "";
    private String qrValue = "";
    private String appId = "";

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        setFragmentSize(2);

        // Each key falls back to an empty string when it is missing or when there are no arguments
        // at all.
        if (getArguments() != null) {
            gameName = getArguments().getString("scan_code_gamename", "");
            qrValue = getArguments().getString("scan_code_qrvalue", "");
            appId = getArguments().getString("scan_code_pcappid", "");
        }
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_pc_login_confirm", "layout"), null);
        ViewInjector.inject(this, view);
        showGameInfo();
        bindClickListeners();
        // Started here as well as in onResume; the null check there keeps a second timer from
        // starting while one exists.
        startCountdown();
        return view;
    }

    @Override
    protected void onInitTitle(boolean flag) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("PCLoginConfirmFragment"));
        mTitleLayout.setTitleMaxWidth(DensityUtil.dpToPx(mContext, 240));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (countdownTimer == null && !countdownFinished) {
            startCountdown();
        }
        // Looked up again on every resume, because the account may have been switched or removed
        // while another screen, such as the account switcher, was on top.
        if (mCorePlatform.getCurrentAccount(mContext) != null) {
            usernameView.setText(mCorePlatform.getCurrentAccount(mContext).getNick());
            updatePlatformIcon(mCorePlatform.getCurrentAccount(mContext).getPlatform());
        } else {//账号被删除
            ToastUtil.show(mContext, LoginHelper.getString2(mContext, "lib_current_account_been_deleted"));
            // Without a current account this screen cannot proceed, so the whole stack is closed
            // and login starts over.
            ActivityStack.getInstance().finishAll();
            LoginManager.getInstance().startLogin(mContext);
            CorePlatform.getInstance().dispatchLoginCode(mContext, 5);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, the timer is cancelled, so the expiry dialog cannot appear; onResume
        // restarts it with the time that is left.
        countdownTimer.cancel();
        countdownTimer = null;
    }

    /**
     * Platform values not listed leave the icon unchanged.
     */
    private void updatePlatformIcon(short platform) {
        switch (platform) {
            case 0://老虎通行证
                // For platform 0 the icon depends on whether a phone number is bound; without one,
                // the email variant is shown.
                if (ValidatorUtil.isEmptyOrNull(mCorePlatform.getCurrentAccount(mContext).getPhone())) {
                    platformIcon.setImageResource(getResId("lib_platform_tip_evdavan_email", "drawable"));
                } else {
                    platformIcon.setImageResource(getResId("lib_platform_tip_evdavan", "drawable"));
                }
                break;
            case 1://qq
                platformIcon.setImageResource(getResId("lib_platform_tip_qq", "drawable"));
                break;
            case 2://sina
                platformIcon.setImageResource(getResId("lib_platform_tip_sina", "drawable"));
                break;
            case 3://pwrd
                platformIcon.setImageResource(getResId("lib_platform_tip_pwrd", "drawable"));
                break;
            case 13://微信
                platformIcon.setImageResource(getResId("lib_platform_tip_weixin", "drawable"));
                break;
            case -1:
                platformIcon.setImageResource(getResId("lib_nick_icon_temp", "drawable"));
                break;
        }
    }

    // 二维码有效期结束后提示重新扫描
    private void startCountdown() {
        if (countdownEndTime == 0) {
            // 600000 ms is ten minutes. Example: the timer starts at t=0, is paused at 240000 and
            // resumes at 300000; the new timer then runs for 300000 ms, so time spent paused still
            // counts. A deadline that has already passed gives a non-positive length, and the
            // timer finishes at once.
            countdownEndTime = SystemClock.elapsedRealtime() + 600000L;
        }
        // The 10000 ms tick interval has no effect because onTick is empty; only onFinish matters.
        countdownTimer = new CountDownTimer(countdownEndTime - SystemClock.elapsedRealtime(), 10000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                countdownFinished = true;
                // The activity check keeps the dialog from being shown once the fragment is
                // detached.
                if (getActivity() != null) {
                    String text = LoginHelper.getString2(mContext, "lib_refresh_and_rescan");
                    showExpiredDialog(text);
                }
            }
        };
        countdownTimer.start();
    }

    private void showExpiredDialog(String text) {
        if (getActivity() != null) {
            String button = LoginHelper.getString2(mContext, "zxing_button_ok");
            // The false flag hides the title row. The same dialog serves expiry and server
            // failures, and its button always backs out of this screen.
            CommonDialogFragment dialog = CommonDialogFragment.newInstance(mContext, text, button, false);
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Not cancelable, so back or an outside tap cannot close it; the button is the only
            // way out.
            dialog.setCancelable(false);
            dialog.show(getActivity().getSupportFragmentManager(), "tipsDialog");
        }
    }

    private void showGameInfo() {
        // The resource string is a format pattern; the game name is inserted and the result is
        // parsed as HTML.
        gameNameView.setText(Html.fromHtml(String.format(getResString("lib_game_name"), gameName)));
        usernameView.setText(mCorePlatform.getCurrentAccount(mContext).getNick());
    }

    private void bindClickListeners() {
        changeAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen account is picked up by onResume when this screen comes back.
                LoginManager.getInstance().startAccountActivity(mContext, true);
            }
        });

        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task with the account that is current at that moment.
                new PcLoginTask(mCorePlatform.getCurrentAccount(mContext), qrValue).start();
                StatisticsManager.getInstance().trackEvent(mContext, "clickScanLoginConfirmButton", PlatformParams.newEmptyParams());
            }
        });
    }

    /**
     * Background call that confirms the scanned QR value for the given account. The result is
     * handled by the onSucceed, onFailed and onTokenInvalid overrides.
     */
    private class PcLoginTask extends BaseResponseTask {
        private Account account;
        private String qrValue;

        private PcLoginTask(Account account, String value) {
            super(mContext, LoginHelper.getString2(mContext, "lib_loading_wait_msg"));
            this.account = account;
            this.qrValue = value;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return request(objects);
        }

        protected ApiResult<Object> request(Object... params) {
            return new ApiClient(mContext).confirmQrLogin(account, qrValue);
        }

        @Override
        protected void onSucceed(ApiResult<?> result) {
            LogUtil2.debug(LOG_TAG, "PCLoginTask: onSuccess");
            Intent intent = new Intent();
            // Receivers registered for this exact action string are told of the confirmed sign-in,
            // so the string must match theirs.
            intent.setAction("evdavan.intent.action.PCLOIGN_SUCCESS");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            HashMap<String, String> params = PlatformParams.newEmptyParams();
            params.put("appid", appId);
            StatisticsManager.getInstance().trackEvent(mContext, "scanLoginConfirmSuccess", params);
            finishActivity();
        }

        @Override
        protected void onFailed(ApiResult<?> result) {
            LogUtil2.debug(LOG_TAG, "PCLoginTask: onFail, result: " + result.getCode());
            // Code 102 gets the fixed expired-QR message. Any other code shows the server's
            // message; an empty message shows no dialog, which leaves the user on this screen.
            switch (result.getCode()) {
                case 102:
                    String text = LoginHelper.getString2(mContext, "lib_qrexpired_try_again");
                    showExpiredDialog(text);
                    break;
                default:
                    if (!TextUtils.isEmpty(result.getMessage())) {
                        showExpiredDialog(result.getMessage());
                    }
                    break;
            }
            // Reported for every failure code, whether or not a dialog appeared.
            reportFailure(result.getCode());
        }

        /**
         * Left empty so this task shows nothing extra here; onFailed decides what the user sees.
         */
        @Override
        protected void showResponseError(ApiResult<?> result) {

        }

        /**
         * A token-invalid result is only counted; this override shows no dialog.
         */
        @Override
        protected void onTokenInvalid(ApiResult<?> result) {
            reportFailure(result.getCode());
        }

        private void reportFailure(int code) {
            HashMap<String, String> params = new HashMap<>();
            params.put("errorcode", String.valueOf(code));
            StatisticsManager.getInstance().trackEvent(mContext, "scanLoginConfirmFail", params);
        }
    }
}
