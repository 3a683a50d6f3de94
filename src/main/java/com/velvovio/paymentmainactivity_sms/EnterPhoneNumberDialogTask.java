/*
 * A Runnable that, when run, passes its stored dialog to the static
 * EnterPhoneNumberDialog.dismissDialog.
 */
package com.velvovio.paymentmainactivity_sms;

final class EnterPhoneNumberDialogTask implements Runnable {
	private EnterPhoneNumberDialog dialog;
	EnterPhoneNumberDialogTask(EnterPhoneNumberDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final void run() {
		EnterPhoneNumberDialog.dismissDialog(dialog);
	}
}
