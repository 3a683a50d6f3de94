/*
 * A click listener that passes its layout to ChinaunicomSMSPaymentLatyout.submitPayment on every
 * click, without looking at the clicked view.
 */
package com.velvovio.paymentmainactivity_sms;

import android.view.View;

final class PaymentLayoutClickListener implements View.OnClickListener {
	private ChinaunicomSMSPaymentLatyout layout;
	PaymentLayoutClickListener(ChinaunicomSMSPaymentLatyout layout) {
		this.layout = layout;
	}
	@Override
	public final void onClick(View v) {
		ChinaunicomSMSPaymentLatyout.submitPayment(layout);
	}
}
