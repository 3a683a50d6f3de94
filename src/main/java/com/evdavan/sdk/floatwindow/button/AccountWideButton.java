/*
 * Builds a wider float-window account button with its icon to the left of single-line, centred
 * text, and opens the account home on click. The constructor runs setup, which resolves the icon,
 * label and colour resources by name through LoginHelper. Sizes and paddings are given in dp and
 * converted with DensityUtil.
 */
package com.evdavan.sdk.floatwindow.button;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.util.DensityUtil;

public class AccountWideButton extends Button{

	public AccountWideButton(Context context) {
        super(context);
        setup(context);
	}
	
	private void setup(Context context){
		  // The width and height are 75 by 36 dp, converted to pixels so the size holds across
		  // screen densities.
		  this.setWidth(DensityUtil.dpToPx(context, 75));
		  this.setHeight(DensityUtil.dpToPx(context, 36));
		  this.setCompoundDrawablesWithIntrinsicBounds(LoginHelper.getDrawableId(context, "lib_floatview_personage_selector"), 0,0, 0 );
		  this.setText(LoginHelper.getString2(context, "FloatView_Btn_Account"));
		  this.setTextSize(10f);
		  this.setSingleLine();
		  this.setGravity(Gravity.CENTER);
		  this.setCompoundDrawablePadding( DensityUtil.dpToPx(context, 2));
		  this.setTextColor(context.getResources().getColorStateList(LoginHelper.getColorId(context, "lib_floatview_textcolor_selector")));
		  this.setBackgroundColor(LoginHelper.getColor2(context, "lib_transparent"));
		  
		  // setPadding sets all four sides, so this gives 8 dp on the left and zero on the top,
		  // right and bottom.
		  this.setPadding(DensityUtil.dpToPx(context, 8), 0, 0, 0);		
		  this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openAccountHome();
			}
		});
	}
	
	
	public void openAccountHome(){
		EvdavanPlatform.getInstance().startAccountHome(getContext());
	}
	 
}
