/*
 * On click, and only while the layout is showing, hides the confirm-order view and broadcasts the
 * action "remove_confirmorder_view" through the layout's context.
 */
package com.velvovio.paymentmainactivity_sms;

import android.content.Intent;
import android.view.View;

final class ConfirmOrderClickListener implements View.OnClickListener {
	private ConfirmOrderLayou layout;
	ConfirmOrderClickListener(ConfirmOrderLayou layout) {
		this.layout = layout;
	}
	@Override
	public final void onClick(View v) {
		if (layout.showing) {
			ConfirmOrderLayou.setConfirmOrderVisible(layout, false);
			Intent intent = new Intent();
			intent.setAction("remove_confirmorder_view");
			layout.context.sendBroadcast(intent);
		}
	}

}
