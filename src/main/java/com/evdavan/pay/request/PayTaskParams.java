package com.evdavan.pay.request;

/**
 * What PayTaskHelper runs: where the result comes from, who is told about it and the loading
 * text (a dialog shows only when it is set).
 */
public class PayTaskParams {

    protected PayTaskHelper.PayMarker resultSource;
    protected PayTaskHelper.PayUiCallback uiCallback;
    protected String dialogMessage;

    public PayTaskHelper.PayMarker getResultSource() {
        return resultSource;
    }

    public PayTaskHelper.PayUiCallback getUiCallback() {
        return uiCallback;
    }

    public String getDialogMessage() {
        return dialogMessage;
    }
}
