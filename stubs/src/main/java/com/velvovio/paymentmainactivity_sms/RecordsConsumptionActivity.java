/*
 * Stand-in for the SMS payment SDK's consumption-records screen (not served by any registry): only
 * the members that RecordsConsumptionHandler uses.
 */
package com.velvovio.paymentmainactivity_sms;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

public class RecordsConsumptionActivity extends Activity {
	Dialog loadingDialog;

	void initAdapter() {
	}

	static DialogInterface.OnClickListener getExitDialogListener(final RecordsConsumptionActivity activity) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		};
	}
}
