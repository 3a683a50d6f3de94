/*
 * Small system helpers: the window type used for floating panels, clipboard copy and portrait
 * detection.
 */
package com.evdavan.sdk.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.WindowManager;

public class SystemUtil2 {
	
	public static int getFloatWindowType() {
		return WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
	}
	
	/**
     * copy字符串到剪切板
     */
    public static void copyToClipboard(Context context, String string) {
        // Null or empty strings are ignored, so the clipboard keeps its current contents.
        if (!TextUtils.isEmpty(string)) {
            ClipboardManager mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            mClipboardManager.setText(string);
        }
    }

    public static boolean isPortrait(Context context) {
        // Only ORIENTATION_PORTRAIT counts; landscape or an undefined orientation gives false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
