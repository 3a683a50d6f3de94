/*
 * Draws a horizontal divider, 60 dp wide and 1 dp high, sized for a LinearLayout parent, with its
 * background taken from a drawable looked up by name.
 */
package com.evdavan.sdk.floatwindow.button;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.util.DensityUtil;

public class DividerView extends View{


	/**
	 * Setup calls this during construction, so a subclass that returns false gets GONE before any
	 * of its own fields are set.
	 */
	public boolean isVisible() {
		return true;
	}
	
	public DividerView(Context context){
		super(context);
		setup(context);
	}
	private void setup(Context context){
		setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 60), DensityUtil.dpToPx(context, 1)));
		setBackgroundResource(LoginHelper.getDrawableId(context, "lib_windows_divider"));
		setVisibility(DividerView.this.isVisible() ? View.VISIBLE : View.GONE);
	}
	
}
