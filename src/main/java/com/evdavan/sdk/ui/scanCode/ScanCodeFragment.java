/*
 * Shows a camera scanner that decodes barcodes continuously, beeps on each hit, and asks the
 * server whether a code containing the expected account check address is a login QR code.
 * onInitView injects the barcode view, starts decoding (which also creates the BeepManager) and
 * attaches a camera state listener. The lifecycle and configuration-change hooks resume or pause
 * the camera and the beep player. A decoded result pauses the camera, then either runs QrCheckTask
 * or shows an error dialog whose rescan button resumes it. A confirmed login code switches to
 * PcLoginConfirmFragment; every other outcome shows a message and records a statistics event.
 */
package com.evdavan.sdk.ui.scanCode;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.QrInfo;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.common.PlatformParams;
import com.evdavan.sdk.SdkSettings;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseResponseTask;
import com.evdavan.sdk.util.ViewInjector;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.display.ActivityHelper;

import java.util.HashMap;
import java.util.List;

public class ScanCodeFragment extends BaseFragment{

    /**
     * Filled by ViewInjector.inject from the layout's barcode_scanner id and null until onInitView
     * runs, so every scanning helper below must be called after that.
     */
    @ViewMapping(str_ID = "barcode_scanner", type = "id")
    private DecoratedBarcodeView barcodeView;
    /**
     * Created in startDecoding rather than at declaration, so resumeScanning and releaseScanner
     * rely on startDecoding having run first.
     */
    private BeepManager beepManager;

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(true);
        setFragmentSize(2);
    }

    @Override
    protected void onInitTitle(boolean savedInstanceExisted) {
        super.onInitTitle(true);

        mTitleLayout.setTitle(getResString("lib_scan_code_title"));
        mTitleLayout.setTitleMaxWidth(DensityUtil.dpToPx(mContext, 240));
    }

    @Override
    protected View onInitView(View self) {

        setupWindow();

        View view = mActivity.getLayoutInflater().inflate(getResId("lib_scan_code", "layout"), null);

        // Injection must come before startDecoding and the listener registration, because both
        // dereference barcodeView.
        ViewInjector.inject(this, view);

        // Starts continuous decoding and creates the BeepManager; the camera preview itself is
        // resumed later, by resumeScanning from onResume.
        startDecoding();
        barcodeView.getBarcodeView().addStateListener(stateListener);

        return view;
    }

    private void setupWindow() {
        setSupportFullScreenStatusBar();
        // The window is adjusted by ActivityHelper only when the SDK is not set to full-screen
        // mode.
        if (!SdkSettings.getInstance().loadFullScreen(mActivity)) {
            ActivityHelper.adjustWindow(mActivity);
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();

        // Frees the camera and beep player before the configuration change;
        // restoreDataFromLastConfiguration resumes both afterwards.
        releaseScanner();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();

        resumeScanning();
    }

    @Override
    public void onResume() {
        super.onResume();

        startScanning();
    }

    @Override
    public void onPause() {
        super.onPause();

        pauseScanning();
    }

    private void startScanning() {
        resumeScanning();
    }

    /**
     * Resumes camera preview and decoding, and re-prepares the BeepManager's beep and vibrate
     * settings that releaseScanner closed.
     */
    private void resumeScanning() {
        barcodeView.resume();
        beepManager.updatePrefs();
    }

    private void pauseScanning() {
        releaseScanner();
    }

    /**
     * Shared by onPause and the configuration-change path; it pauses the camera and closes the
     * beep player, the exact reverse of resumeScanning.
     */
    private void releaseScanner() {
        barcodeView.pause();
        beepManager.close();
    }

    /**
     * Only cameraError has a body; the other preview callbacks do nothing.
     */
    private final CameraPreview.StateListener stateListener = new CameraPreview.StateListener() {

        @Override
        public void previewSized() {

        }

        @Override
        public void previewStarted() {

        }

        @Override
        public void previewStopped() {

        }

        // Shows a non-cancelable dialog with the no-permission message; its only button leaves the
        // screen through onBackPressed, since no scanning can happen once the camera has failed.
        @Override
        public void cameraError(Exception error) {
            CommonDialogFragment confirmDialog = CommonDialogFragment.newInstance(mContext,
                    LoginHelper.getString2(mContext, "lib_scan_failed"),
                    LoginHelper.getString2(mContext, "lib_has_no_permissions"),
                    LoginHelper.getString2(mContext, "zxing_button_ok"));

            confirmDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            confirmDialog.setCancelable(false);
            confirmDialog.show(getActivity().getSupportFragmentManager(), "tipsDialog");
        }
    };

    public void startDecoding() {
        // Records the scan-view-opened event with empty params each time decoding is started.
        StatisticsManager.getInstance().trackEvent(mContext, "openScanViewOnMobileClient", PlatformParams.newEmptyParams());

        // decodeContinuous delivers every decoded result to barcodeCallback until the view is
        // paused.
        barcodeView.decodeContinuous(barcodeCallback);
        beepManager = new BeepManager(mActivity);
    }

    private BarcodeCallback barcodeCallback = new BarcodeCallback() {

        // Each hit beeps and then pauses the camera, so no further results arrive while the code
        // is being checked or an error is shown. Decoding restarts only through the rescan button
        // or a lifecycle resume. Only text containing the account service's QR check address is
        // sent to the server. Any other text, such as an unrelated web link, goes straight to the
        // 'use proper client' error.
        @Override
        public void barcodeResult(BarcodeResult result) {
            beepManager.playBeepSoundAndVibrate();
            barcodeView.pause();

            if (result.getText().contains("https://user.accounts.example/qr/qrCheck")) {
                new QrCheckTask(mContext, result.getText()).start();
            } else {
                showScanError(LoginHelper.getString2(mContext, "lib_use_proper_client_scan"));
            }
            LogUtil2.debug("code", result.getText());
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    /**
     * Builds a non-cancelable error dialog titled scan-failed with the given message. Its rescan
     * button resumes the paused camera and records a rescan click. Because setCancelable(false)
     * blocks dismissal, that button is the way out that restarts scanning.
     */
    private void showScanError(String error) {
        String scanFailed = LoginHelper.getString2(mContext, "lib_scan_failed");
        String rescan = LoginHelper.getString2(mContext, "lib_rescan");

        CommonDialogFragment confirmDialog = CommonDialogFragment.newInstance(mContext,
                scanFailed, error, rescan);

        confirmDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barcodeView.resume();

                StatisticsManager.getInstance().trackEvent(mContext, "clickRescanButtonOnMobileClient",
                        PlatformParams.newEmptyParams());
            }
        });
        confirmDialog.setCancelable(false);
        confirmDialog.show(getActivity().getSupportFragmentManager(), "tipsDialog");
    }

    /**
     * Background check of one scanned value: runInBackground returns the ApiResult from
     * requestData, and the response hooks below turn it into navigation, dialogs and statistics.
     */
    private class QrCheckTask extends BaseResponseTask {

        private String qrValue;
        private Context context;

        @Override
        protected Object runInBackground(Object[] params) {
            return requestData(params);
        }

        public QrCheckTask(Context context, String qrValue) {
            super(context, LoginHelper.getString2(context, "lib_loading_wait_msg"));

            this.context = context;
            this.qrValue = qrValue;
        }

        protected ApiResult<?> requestData(Object... params) {
            // The params are ignored; the request sends the QR value stored by the constructor
            // together with the current account.
            return new ApiClient(context).scanQrCode(CorePlatform.getInstance().getCurrentAccount(context), qrValue);
        }

        @Override
        protected void onSucceed(ApiResult<?> result) {
            super.onSucceed(result);

            // The cast assumes that a successful scan response carries a QrInfo as its data.
            QrInfo qrInfo = (QrInfo) result.getData();

            // A login code opens PcLoginConfirmFragment with the game name, raw QR value and PC
            // app id, then logs a success with type "0" plus the uid params. Any other QR type
            // shows the 'only login QR codes' error and logs a failure with the result code.
            if (qrInfo.isLoginQrCode()) {
                Bundle extras = new Bundle();
                extras.putString("scan_code_gamename", qrInfo.getGameName());
                extras.putString("scan_code_qrvalue", qrValue);
                extras.putString("scan_code_pcappid", qrInfo.getPcAppId());

                ScanCodeFragment.this.switchFragment(PcLoginConfirmFragment.class, extras);
                HashMap<String, String> map = PlatformParams.getUidParams(ScanCodeFragment.this.mContext);
                map.put("type", Integer.toString(0));
                StatisticsManager.getInstance().trackEvent(ScanCodeFragment.this.mContext, "scanSuccessOnMobileClient", map);
            } else {
                showScanError(LoginHelper.getString2(context, "lib_only_support_login_qrcode"));
                reportFailure(result.getCode());
            }
        }

        @Override
        protected void onFailed(ApiResult<?> result) {
            super.onFailed(result);
            int resultCode = result.getCode();
            // Code 199 shows the not-supported message and 102 the refresh-and-rescan message;
            // every other code shows 'use proper client'. In each case the code is then logged as
            // a failure.
            switch (resultCode) {
                case 199:
                    String notSupport = LoginHelper.getString2(ScanCodeFragment.this.mContext, "lib_pay_not_support");
                    showScanError(notSupport);
                    break;
                case 102:
                    String refreshAndRescan = LoginHelper.getString2(ScanCodeFragment.this.mContext, "lib_refresh_and_rescan");
                    showScanError(refreshAndRescan);
                    break;
                default:
                    String useProperClient = LoginHelper.getString2(context, "lib_use_proper_client_scan");
                    showScanError(useProperClient);
                    break;
            }
            reportFailure(result.getCode());
        }

        @Override
        protected void onTokenInvalid(ApiResult<?> result) {
            // An invalid token only logs the failure code; no dialog is shown from here.
            reportFailure(result.getCode());
        }

        @Override
        protected void showResponseError(ApiResult<?> result) {

        }

        /**
         * Sends scanFailOnMobileClient with the numeric code turned into the errorcode string, so
         * 102 becomes "102".
         */
        private void reportFailure(int code) {
            HashMap<String, String> map = PlatformParams.newEmptyParams();
            map.put("errorcode", String.valueOf(code));
            StatisticsManager.getInstance().trackEvent(ScanCodeFragment.this.mContext, "scanFailOnMobileClient", map);
        }
    }
}
