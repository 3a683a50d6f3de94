/*
 * Builds a narrow float-window button that shows an icon above its text and opens the account home
 * when clicked. The constructor runs setup, which styles the button with icon, string and colour
 * resources looked up by name through LoginHelper and then wires the click to openAccountHome.
 */
package com.evdavan.sdk.floatwindow.button;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.common.LoginHelper;

public class AccountButton extends Button{

	
	  public AccountButton(Context context) {
          super(context);
          setup(context);
	  }
	  
	  private void setup(Context context){
		  // The width of 50 is in raw pixels, not dp, unlike the 75 dp width in AccountWideButton.
		  this.setWidth(50);
		  this.setHeight(LayoutParams.FILL_PARENT);
		  this.setPadding(0, 3, 0, 0);
		  this.setCompoundDrawablesWithIntrinsicBounds(0, LoginHelper.getDrawableId(context, "lib_floatview_personage_selector"), 0, 0);
		  this.setText(LoginHelper.getString2(context, "FloatView_Btn_Account"));
		  this.setTextSize(10f);
		  this.setTextColor(context.getResources().getColorStateList(LoginHelper.getColorId(context, "lib_floatview_textcolor_selector")));
		  this.setBackgroundColor(LoginHelper.getColor2(context, "lib_transparent"));	
		
		  this.setOnClickListener(new OnClickListener() {
			
			  @Override
			  public void onClick(View v) {
				  openAccountHome();
			  }
		  });
	  }
	  
	  
	  public void openAccountHome(){
		  // Hands the view's own context to the platform singleton.
		  EvdavanPlatform.getInstance().startAccountHome(getContext());
	  }
	  
}
