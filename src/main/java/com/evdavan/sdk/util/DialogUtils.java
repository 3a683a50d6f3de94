/*
 * Builds, but does not show, a loading dialog from a horizontal LinearLayout that holds a spinner
 * and the message; callers call show() and dismiss() themselves.
 */
package com.evdavan.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog shown while a request runs: a spinner and the message. Tapping it, or
 * pressing back, runs the cancel action.
 */
public class DialogUtils {

    public static Dialog createLoadingDialog(Context context, String message, final View.OnClickListener onCancel) {
        // A null context yields null, so callers must check the result before showing it.
        if (context == null) {
            return null;
        }
        final LinearLayout content = new LinearLayout(context);
        // 16dp becomes 32px at density 2; the text gets only a left gap from the spinner.
        int padding = DensityUtil.dpToPx(context, 16);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setPadding(padding, 0, 0, 0);
        text.setText(message);
        content.addView(text);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // Outside taps never cancel. With an onCancel, tapping the content or pressing back runs
        // it; without one, back still dismisses the dialog and nothing runs.
        dialog.setCanceledOnTouchOutside(false);
        if (onCancel != null) {
            content.setOnClickListener(onCancel);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    // The cancel path passes the content view, so the listener receives the same
                    // view for a tap or a back press.
                    onCancel.onClick(content);
                }
            });
        }
        return dialog;
    }
}
