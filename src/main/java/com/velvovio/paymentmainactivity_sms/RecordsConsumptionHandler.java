/*
 * Handles messages for RecordsConsumptionActivity by their what code. Code 0 builds the adapter, 1
 * shows an exit dialog with the bundle's error text, 2 dismisses the loading dialog, and any other
 * code is ignored.
 */
package com.velvovio.paymentmainactivity_sms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class RecordsConsumptionHandler extends Handler {
	private RecordsConsumptionActivity activity;
	RecordsConsumptionHandler(RecordsConsumptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			activity.initAdapter();
			
			break;
		case 1:
			Bundle bundle = msg.getData();
			// Senders must put the text under "errorStr". A missing key gives null, which is
			// passed on unchanged.
			String errorStr = bundle.getString("errorStr");
			UiFunctions.exitDialog(activity, errorStr, RecordsConsumptionActivity.getExitDialogListener(activity));
			break;
		case 2:
			activity.loadingDialog.dismiss();
			break;
		default:
		}
	}
}
