/*
 * Stand-in for the SMS payment SDK's dialog helpers (not served by any registry): only the member
 * that RecordsConsumptionHandler uses.
 */
package com.velvovio.paymentmainactivity_sms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class UiFunctions {
	static void exitDialog(Context context, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, listener).show();
	}
}
