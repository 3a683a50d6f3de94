/*
 * Stand-in for the SMS payment SDK's confirm-order layout (not served by any registry): only the
 * members that ConfirmOrderClickListener uses. Nothing in the app shows it.
 */
package com.velvovio.paymentmainactivity_sms;

import android.content.Context;

public class ConfirmOrderLayou {
	Context context;
	boolean showing;

	public ConfirmOrderLayou(Context context) {
		this.context = context;
	}

	static void setConfirmOrderVisible(ConfirmOrderLayou layout, boolean visible) {
		layout.showing = visible;
	}
}
