/*
 * Runs scan-to-login. It first fetches a QR token and game name, then downloads the QR image for
 * that token at the image view's current size. Once the image shows, it has ScanLoginController
 * poll the token and report changes through onStateChanged. INIT stops polling and requests a
 * fresh code, while EXPIRED and SCANNED switch overlays and layouts. LOGIN_SUCCESS stores the app
 * ids and runs QrLoginTask, which logs in with the scanned uid and token; a failed token login
 * falls back to a new QR code. Polling stops when the view is destroyed.
 */
package com.evdavan.sdk.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.pay.bean.LoginInfo;
import com.evdavan.pay.bean.QrCodeInfo;
import com.evdavan.pay.helper.PayUtil;
import com.evdavan.pay.request.AsyncRequestTask;
import com.evdavan.pay.scan.ScanLoginController;
import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.EvdavanRequestBuilder;
import com.evdavan.sdk.api.RequestManager;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.LoginResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.DialogUtils;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashMap;

public class QrCodeLoginFragment extends BaseFragment implements ScanLoginController.StateListener {

    @ViewMapping(str_ID = "lib_login_qr_code", type = "id")
    ImageView qrCodeImage;

    @ViewMapping(str_ID = "lib_qr_code_layout", type = "id")
    ViewGroup qrCodeLayout;

    @ViewMapping(str_ID = "lib_login_game_tips", type = "id")
    TextView gameTips;

    @ViewMapping(str_ID = "lib_qr_code_invalid", type = "id")
    ViewGroup qrCodeInvalidLayout;

    @ViewMapping(str_ID = "lib_qr_code_refresh", type = "id")
    Button refreshButton;

    @ViewMapping(str_ID = "lib_qr_code_invalid_tips", type = "id")
    TextView invalidTips;

    @ViewMapping(str_ID = "lib_qr_code_scanned_layout", type = "id")
    ViewGroup scannedLayout;

    @ViewMapping(str_ID = "lib_scan_again", type = "id")
    TextView scanAgain;

    /**
     * Created anew in each setupViews call. This fragment becomes its listener only in showQrCode,
     * after an image is on screen.
     */
    private ScanLoginController qrCodeLoginHelper;

    @Override
    protected View onInitView(View rootView) {
        setBackgroundTransparent();

        View currentView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_qr_code_login"), mContentView, false);
        ViewInjector.inject(this, currentView);
        setupViews();

        return currentView;
    }

    private void setupViews() {
        StatisticsManager.getInstance().trackEvent(mContext, "openScanLoginView", PayUtil.emptyParams());
        qrCodeLoginHelper = new ScanLoginController(mContext, 0);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestQrCode();
                StatisticsManager.getInstance().trackEvent(mContext, "clickRegenerateLoginButton", PayUtil.emptyParams());
            }
        });

        // setFlags replaces all paint flags with the underline flag, which is why anti-aliasing is
        // switched back on next.
        scanAgain.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        scanAgain.getPaint().setAntiAlias(true);
        scanAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This does not fetch directly: it sets the controller to INIT, and the INIT case
                // of onStateChanged stops polling and requests a new code.
                qrCodeLoginHelper.updateState(ScanLoginController.QrCodeState.INIT, null);
                StatisticsManager.getInstance().trackEvent(mContext, "clickRegenerateLoginButton", PayUtil.emptyParams());
            }
        });
        // The first code is requested during view creation, right after the listeners are
        // attached.
        requestQrCode();
    }

    private void requestQrCode() {
        // The waiting layout hides the scanned layout and the scan-again link, so a refresh from
        // the scanned state returns to the QR view.
        showWaiting();
        EvdavanRequestBuilder request = new EvdavanRequestBuilder.Builder()
                .setExecutor(new RequestManager.RequestExecutor() {
                    @Override
                    public ApiResult<QrCodeInfo> onExecuteEvdavanNetworkInterface() {
                        // Token and game name both come from the getPayConfig call, typed here as
                        // QrCodeInfo.
                        return new ApiClient(mContext).getPayConfig();
                    }
                })
                .setCallback(new RequestManager.SimpleCallback<QrCodeInfo>(){
                    @Override
                    public void onSuccess(ApiResult<QrCodeInfo> result) {
                        super.onSuccess(result);
                        QrCodeInfo qrInfo = result.getData();
                        String gameName = qrInfo.getGameName();
                        // The game name is formatted into a string resource and parsed as HTML, so
                        // markup in that resource is rendered.
                        String tips = String.format(getResString("lib_qr_code_game_login"), gameName);
                        gameTips.setText(Html.fromHtml(tips));
                        // The image is fetched only while the activity is alive and not finishing.
                        // The view's current height and width set the requested size, so a view
                        // not yet laid out sends 0 for both.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            loadQrCodeImage(qrInfo.getQrToken(), qrCodeImage.getHeight(), qrCodeImage.getWidth());
                        }
                    }

                    @Override
                    public void onFail(ApiResult<QrCodeInfo> result) {
                        super.onFail(result);
                        // Any failure or network error in either request shows the failure overlay
                        // instead of a code.
                        showFailed();
                    }

                    @Override
                    public void onNetworkError() {
                        super.onNetworkError();
                        showFailed();
                    }
                })
                .setLoadingText(getResString("lib_evdavan_loading"))
                .build();
        RequestManager.getInstance().execute(mContext, request);
    }

    /**
     * Second request of the chain: it downloads the image bytes for the same token that polling
     * will then use.
     */
    private void loadQrCodeImage(final String qrToken, final int height, final int width) {
        EvdavanRequestBuilder request = new EvdavanRequestBuilder.Builder()
                .setExecutor(new RequestManager.RequestExecutor() {
                    @Override
                    public ApiResult onExecuteEvdavanNetworkInterface() {
                        return new ApiClient(mContext).getQrCodeImage(qrToken, height, width);
                    }
                })
                .setCallback(new RequestManager.SimpleCallback<byte[]>() {
                    @Override
                    public void onSuccess(ApiResult<byte[]> result) {
                        super.onSuccess(result);
                        byte[] bytes = result.getData();
                        // Bytes that do not decode to a bitmap, or an image that comes after the
                        // view is gone, leave the view unchanged and start no polling.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (bitmap != null && getView() != null) {
                            showQrCode(bitmap);
                            qrCodeLoginHelper.startPolling(mContext, qrToken);
                        }
                    }

                    @Override
                    public void onFail(ApiResult<byte[]> result) {
                        super.onFail(result);
                        showFailed();
                    }

                    @Override
                    public void onNetworkError() {
                        super.onNetworkError();
                        showFailed();
                    }
                }).setLoadingText(getResString("lib_evdavan_loading"))
                .build();
        RequestManager.getInstance().execute(mContext, request);
    }

    @Override
    public void onStateChanged(ScanLoginController.QrCodeState state, LoginInfo info) {
        LogUtil2.error("QRCodeLoginFragment", "current state = " + state);
        switch (state) {
            case INIT:
                // INIT stops polling of the current token before anything else. The fetch of a
                // replacement code is skipped if the activity is gone or finishing.
                qrCodeLoginHelper.stopPolling();
                qrCodeInvalidLayout.setVisibility(View.GONE);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    requestQrCode();
                }
                break;

            case WAITING:
                // WAITING only hides the invalid overlay; the image is left as it is.
                qrCodeInvalidLayout.setVisibility(View.GONE);
                break;

            case EXPIRED:
                // EXPIRED keeps the old image under the overlay with the invalid text, and polling
                // is not stopped in this case.
                showExpired();
                break;

            case SCANNED:
                showScanned();
                break;

            case LOGIN_SUCCESS:
                // A success with null info is ignored. Otherwise both app ids are stored in
                // ConfigManager before the token login starts, and the scan app id is added to the
                // tracked event.
                if (info != null) {
                    int appId = info.getAppId();
                    int scanAppId = info.getScanAppId();
                    ConfigManager.getInstance().setAppId(mContext, appId);
                    ConfigManager.getInstance().setScanAppId(mContext, scanAppId);

                    // The uid and token from the scan drive the token login; the empty parameter
                    // array is never read by loginByToken.
                    new QrLoginTask(mContext, info.getUid(), info.getToken()).execute(new Integer[0]);

                    HashMap<String, String> params = PayUtil.emptyParams();
                    params.put("scanappid", Integer.toString(scanAppId));
                    StatisticsManager.getInstance().trackEvent(mContext, "scanLoginQRCodeSuccess", params);
                }
                break;
        }
    }

    private void showQrCode(Bitmap bitmap) {
        qrCodeInvalidLayout.setVisibility(View.GONE);
        qrCodeImage.setImageBitmap(bitmap);
        // Registering here means state callbacks can only reach this fragment once an image has
        // been shown.
        qrCodeLoginHelper.setListener(this);
    }

    private void showFailed() {
        // Failure replaces the QR image with the failure icon and shows the overlay with the
        // failure text.
        qrCodeImage.setImageResource(getResDrawableId("lib_icon_qr_code_fail"));
        invalidTips.setText(getResString("lib_qr_code_fail"));
        qrCodeInvalidLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showFailed, this leaves the QR image itself in place under the overlay.
     */
    private void showExpired() {
        invalidTips.setText(getResString("lib_qr_code_invalid"));
        qrCodeInvalidLayout.setVisibility(View.VISIBLE);
    }

    private void showScanned() {
        // The QR image and game tips give way to the scanned layout and the scan-again link;
        // showWaiting reverses each of these four changes.
        qrCodeLayout.setVisibility(View.GONE);
        gameTips.setVisibility(View.GONE);
        scannedLayout.setVisibility(View.VISIBLE);
        scanAgain.setVisibility(View.VISIBLE);
    }

    private void showWaiting() {
        qrCodeLayout.setVisibility(View.VISIBLE);
        gameTips.setVisibility(View.VISIBLE);
        scannedLayout.setVisibility(View.GONE);
        scanAgain.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Polling is tied to the view's lifetime: it starts after an image is shown and stops
        // here.
        qrCodeLoginHelper.stopPolling();
    }

    /**
     * Logs in with the uid and token delivered by the scan, under a loading dialog. Clicking the
     * dialog dismisses it, cancels the task and dispatches login code 3 to CorePlatform.
     */
    private class QrLoginTask extends AsyncRequestTask {

        private Context context;
        private long uid;
        private String token;
        private Dialog loadingDialog;

        public QrLoginTask(Context ctx, long uid, String token) {
            context = ctx;
            this.uid = uid;
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built at most once per task and shown only if it is not already
            // showing.
            if (loadingDialog == null) {
                loadingDialog = DialogUtils.createLoadingDialog(context, LoginHelper.getString2(context, "lib_auto_logining"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.dismiss();
                        cancel(true);
                        CorePlatform.getInstance().dispatchLoginCode(context, 3);
                    }
                });
            }
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        protected Object doInBackground(Object[] p) {
            return loginByToken((Integer[]) p);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoginResult((LoginResult) result);
        }

        protected LoginResult loginByToken(Integer... params) {
            LoginResult result = LoginManager.getInstance().autoLoginByToken(context, uid, token);
            return result;
        }

        protected void onLoginResult(LoginResult result) {
            // onPostExecute routes here, and this calls the parent onPostExecute directly, so the
            // override above is not entered again.
            super.onPostExecute(result);

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Code 1 reports success with LoginHelper.token and resumes the current account, and
            // code 4 opens the real-name activity. Any other code toasts the server message if
            // there is one and then fetches a fresh QR code.
            switch (result.getCode()) {
                case 1:
                    LogUtil2.debug("QRCodeLoginFragment", "Constant.LOGIN_SUCCESS");
                    LoginManager.getInstance().reportLoginSuccess(context, LoginHelper.token);
                    LoginManager.getInstance().resumeCurrentAccount(context);
                    break;

                case 4:
                    LoginManager.getInstance().startRealNameActivity(context, true, true, true, LoginHelper.login, false);
                    break;

                default:
                    if (!TextUtils.isEmpty(result.getMessage())) {
                        ToastUtil.show(context, result.getMessage());
                    }
                    requestQrCode();
                    break;
            }
        }
    }
}
