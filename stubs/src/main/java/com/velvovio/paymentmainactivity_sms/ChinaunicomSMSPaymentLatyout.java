/*
 * Stand-in for the SMS payment SDK's payment layout (not served by any registry): only the member
 * that PaymentLayoutClickListener uses. SMS billing is not rebuilt, so a submit pays nothing.
 */
package com.velvovio.paymentmainactivity_sms;

import android.util.Log;

public class ChinaunicomSMSPaymentLatyout {
	static void submitPayment(ChinaunicomSMSPaymentLatyout layout) {
		Log.i("SMSPayment", "submitPayment: SMS billing is not available, nothing paid");
	}
}
