/*
 * Stand-in for the SMS payment SDK's phone-number dialog (not served by any registry): only the
 * member that EnterPhoneNumberDialogTask uses.
 */
package com.velvovio.paymentmainactivity_sms;

import android.app.Dialog;
import android.content.Context;

public class EnterPhoneNumberDialog extends Dialog {
	public EnterPhoneNumberDialog(Context context) {
		super(context);
	}

	static void dismissDialog(EnterPhoneNumberDialog dialog) {
		dialog.dismiss();
	}
}
