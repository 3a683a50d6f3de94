/*
 * Shows the QR code for scan payment and follows its state until payment completes.
 * createContentView inflates the view, fills the annotated fields through ViewInjector and sends a
 * tracking event. It then asks PayApi for the QR code info, fetches the QR image sized to the
 * ImageView, decodes it and starts polling with the same URL. The poller reports states back
 * through onStateChanged, which switches between the QR view, the invalid overlay and the scanned
 * view, and finishes the activity on payment completion. loginState is set by the first request's
 * outcome and is reported to PayManager in onDestroy.
 */
package com.evdavan.pay.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.pay.PayManager;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.pay.bean.LoginInfo;
import com.evdavan.pay.bean.QrCodeInfo;
import com.evdavan.pay.helper.PayUtil;
import com.evdavan.pay.request.PayApi;
import com.evdavan.pay.request.PayTask;
import com.evdavan.pay.request.PayTaskHelper;
import com.evdavan.pay.scan.ScanLoginController;
import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashMap;

public class QrCodeLoginFragment extends BaseFragment implements ScanLoginController.StateListener {

    /**
     * These annotated fields stay null until ViewInjector.inject runs in createContentView; each
     * is found by its resource id name in the inflated view.
     */
    @ViewMapping(str_ID = "lib_pay_qr_code", type = "id")
    ImageView qrCodeImage;

    @ViewMapping(str_ID = "lib_pay_qr_code_layout", type = "id")
    ViewGroup qrCodeLayout;

    @ViewMapping(str_ID = "lib_pay_qr_code_invalid", type = "id")
    ViewGroup invalidLayout;

    @ViewMapping(str_ID = "lib_pay_qr_code_tip1", type = "id")
    TextView tipTextOne;

    @ViewMapping(str_ID = "lib_pay_qr_code_tip2", type = "id")
    TextView tipTextTwo;

    @ViewMapping(str_ID = "lib_pay_back_game", type = "id")
    TextView backGameText;

    @ViewMapping(str_ID = "lib_pay_qr_code_invalid_tips", type = "id")
    TextView invalidTipsText;

    @ViewMapping(str_ID = "lib_pay_qr_code_scanned_layout", type = "id")
    ViewGroup scannedLayout;

    /**
     * Created in initQrCodeView. showQrImage registers this fragment as its listener, so state
     * callbacks arrive only after an image has been shown.
     */
    private ScanLoginController qrCodePoller;

    // Result reported on destroy: 0 once the QR code info was loaded, 1 otherwise
    private int loginState = 1;

    @Override
    protected View createContentView(View rootView) {
        // The shell is made transparent before the QR layout is built.
        setTransparentBackground();

        // Inflated against contentLayout without attaching it; BaseFragment adds the returned view
        // to the frame.
        View qrCodeView = activity.getLayoutInflater()
                .inflate(getLayoutId("pay_fragment_iap_qr_code"), contentLayout, false);
        ViewInjector.inject(this, qrCodeView);
        initQrCodeView();

        return qrCodeView;
    }

    private void initQrCodeView() {
        // The tracking event carries the scan app id, product id and user id read from PayManager.
        HashMap<String, String> params = PayUtil.emptyParams();
        params.put("scanappid", String.valueOf(PayManager.getInstance(context).getSubType()));
        params.put("productid", PayManager.getInstance(context).getGoodId());
        params.put("uid", String.valueOf(PayManager.getInstance(context).getUserId()));
        StatisticsManager.getInstance().trackEvent(context, "openScanIAPView", params);
        // setFlags replaces all paint flags with the underline flag, so anti-aliasing has to be
        // turned back on in the next line.
        backGameText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        backGameText.getPaint().setAntiAlias(true);

        qrCodePoller = new ScanLoginController(context, 1);

        backGameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        requestQrCode();
    }

    private void requestQrCode() {

        // The QR layout and tips are made visible again before each request, undoing a scanned
        // view left by an earlier round.
        showQrView();

        PayTask task = new PayTask.Builder()
                .setSource(new PayTaskHelper.PayResultSource() {

                    @Override
                    public ApiResult<QrCodeInfo> request() {
                        return new PayApi(context).queryOrder(PayManager.getInstance(context).getUserInfo());
                    }
                })
                .setCallback(new PayTaskHelper.EmptyPayCallback<QrCodeInfo>() {

                    @Override
                    public void onSuccess(ApiResult<QrCodeInfo> response) {
                        super.onSuccess(response);
                        // loginState turns 0 as soon as the QR info loads, even if the image
                        // request that follows fails.
                        loginState = 0;
                        QrCodeInfo data = response.getData();
                        String user = data.getUserName();
                        // The user name fills the format slot in the tip1 string, and both tips
                        // are read as HTML.
                        String text = String.format(getText("lib_pay_qr_code_tip1"), user);
                        tipTextOne.setText(Html.fromHtml(text));
                        tipTextTwo.setText(Html.fromHtml(getText("lib_pay_qr_code_tip2")));

                        if (getActivity() != null && !getActivity().isFinishing()) {
                            // The ImageView's size is read when this callback runs, and it is 0 if
                            // the view has not been laid out yet. The URL is used both to build
                            // the image and to poll later.
                            loadQrImage(data.getQrCodeUrl(), qrCodeImage.getHeight(), qrCodeImage.getWidth());
                        }
                    }

                    @Override
                    public void onFailure(ApiResult<QrCodeInfo> response) {
                        super.onFailure(response);
                        showQrFailed();
                        // A later failure sets the reported state back to 1.
                        loginState = 1;
                    }

                    @Override
                    public void onNetworkError() {
                        super.onNetworkError();
                        showQrFailed();
                        loginState = 1;
                    }
                })
                .setLoadingText(getText("lib_pay_loading"))
                .build();

        PayTaskHelper.getInstance().startPay(context, task);
    }

    private void loadQrImage(final String url, final int height, final int width) {

        PayTask task = new PayTask.Builder()
                .setSource(new PayTaskHelper.PayResultSource() {

                    @Override
                    public ApiResult request() {
                        return new PayApi(context).createQrCode(url, height, width);
                    }
                })
                .setCallback(new PayTaskHelper.EmptyPayCallback<byte[]>() {
                    @Override
                    public void onSuccess(ApiResult<byte[]> response) {
                        super.onSuccess(response);
                        byte[] imageData = response.getData();

                        // decodeByteArray returns null for bytes it cannot decode. In that case
                        // the screen is left as it is and polling does not start. The same
                        // applies once the view has been destroyed.
                        Bitmap image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        if (image != null && getView() != null) {
                            showQrImage(image);
                            qrCodePoller.startPolling(context, url);
                        }
                    }

                    @Override
                    public void onFailure(ApiResult<byte[]> response) {
                        super.onFailure(response);
                        // A failed image load keeps loginState as it is and shows the failure
                        // overlay.
                        showQrFailed();
                    }

                    @Override
                    public void onNetworkError() {
                        super.onNetworkError();
                        showQrFailed();
                    }
                })
                .setLoadingText(getText("lib_pay_loading"))
                .build();

        PayTaskHelper.getInstance().startPay(context, task);
    }

    @Override
    public void onStateChanged(ScanLoginController.QrCodeState state, LoginInfo loginInfo) {
        LogUtil2.error("QRCodeLoginFragment", "current state = " + state);
        switch (state) {
            case INIT:
                // INIT stops the current polling and, if the host is still alive, starts over with
                // a new QR code request.
                qrCodePoller.stopPolling();
                invalidLayout.setVisibility(View.GONE);

                if (getActivity() != null && !getActivity().isFinishing()) {
                    requestQrCode();
                }
                break;
            case WAITING:
                invalidLayout.setVisibility(View.GONE);
                break;
            case EXPIRED:
                // Expiry shows the overlay with the invalid text but keeps the current QR image;
                // showQrFailed, by contrast, also swaps in the failure icon.
                showQrInvalid();
                break;
            case SCANNED:
                // After a scan, the QR area and tips are hidden and the scanned layout is shown,
                // and a success event is tracked.
                showScannedView();

                HashMap<String, String> params = PayUtil.emptyParams();
                params.put("uid", String.valueOf(PayManager.getInstance(context).getUserId()));
                StatisticsManager.getInstance().trackEvent(context, "scanIAPQRCodeSuccess", params);
                break;
            case PAY_COMPLETE:
                // Finishing the activity leads to onDestroy, which reports loginState.
                finishActivity();
                break;
            default:
                break;
        }
    }

    private void showQrImage(Bitmap image) {
        invalidLayout.setVisibility(View.GONE);
        qrCodeImage.setImageBitmap(image);
        // Registering the listener here, before startPolling in the caller, ensures polling states
        // reach this fragment.
        qrCodePoller.setListener(this);
    }

    private void showQrFailed() {
        qrCodeImage.setImageResource(getDrawableId("lib_icon_qr_code_fail"));
        invalidTipsText.setText(getText("lib_qr_code_fail"));
        invalidLayout.setVisibility(View.VISIBLE);
    }

    private void showQrInvalid() {
        invalidTipsText.setText(getText("lib_qr_code_invalid"));
        invalidLayout.setVisibility(View.VISIBLE);
    }

    private void showScannedView() {
        // showScannedView and showQrView toggle the same four views in opposite directions.
        qrCodeLayout.setVisibility(View.GONE);
        tipTextOne.setVisibility(View.GONE);
        tipTextTwo.setVisibility(View.GONE);
        scannedLayout.setVisibility(View.VISIBLE);
    }

    private void showQrView() {
        qrCodeLayout.setVisibility(View.VISIBLE);
        tipTextOne.setVisibility(View.VISIBLE);
        tipTextTwo.setVisibility(View.VISIBLE);
        scannedLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Polling stops with the view, since its callbacks update the views that are now gone.
        qrCodePoller.stopPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports 0 or 1 to PayManager, as described on loginState, when the fragment is
        // destroyed.
        PayManager.getInstance(context).notifyResult(loginState);
    }

}
