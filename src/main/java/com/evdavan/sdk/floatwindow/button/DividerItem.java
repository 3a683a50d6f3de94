package com.evdavan.sdk.floatwindow.button;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.util.DensityUtil;

/**
 * The upright line between two buttons of the horizontal float menu (1 px by 30 dp).
 */
public class DividerItem extends View {

    public DividerItem(Context context) {
        super(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, DensityUtil.dpToPx(context, 30));
        params.gravity = Gravity.CENTER_VERTICAL;
        setLayoutParams(params);
        setBackgroundResource(LoginHelper.getDrawableId(context, "lib_windows_divider"));
    }
}
