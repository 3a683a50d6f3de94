/*
 * Wraps a narrow message button in a FrameLayout and decides on each click whether to ask for
 * login or to open the message screen. Setup stores the constructor's context, styles the inner
 * button from resources found by name, and adds it as the layout's only child. A click first
 * checks for a current account, then checks that platform info is available, then asks for storage
 * permission. Only a granted result starts the activity, while the click is tracked either way.
 */
package com.evdavan.sdk.floatwindow.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.util.PermissionHelper;
import com.evdavan.sdk.util.ToastUtil;

public class MessageButtonLayout extends FrameLayout {
	 
	/**
	 * Holds the constructor's context, used for login, the permission request and statistics,
	 * while the account and platform checks use the application context.
	 */
	private Context context;
	private Button messageButton;
	
	public MessageButtonLayout(Context context) {
        super(context);
        setup(context);
	}
	  
	  private void setup(Context context){
		  this.context = context;
		  messageButton = new Button(context);
		  messageButton.setWidth(50);
		  messageButton.setHeight(FrameLayout.LayoutParams.FILL_PARENT);
		  messageButton.setPadding(0, 3, 0, 0);
		  messageButton.setCompoundDrawablesWithIntrinsicBounds(0, LoginHelper.getDrawableId(context, "lib_floatview_message_selector" ), 0, 0);
		  messageButton.setText(LoginHelper.getString2(context, "FloatView_Btn_Message"));
		  messageButton.setTextSize(10f);
		  ColorStateList colors = context.getResources().getColorStateList(LoginHelper.getColorId(context, "lib_floatview_textcolor_selector"));
		  messageButton.setTextColor(colors);
		  messageButton.setBackgroundColor(LoginHelper.getColor2(context, "lib_transparent"));
		  messageButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onMessageClick();
				}
			});
		  
		  addView(messageButton);
	  }
	  
	  public void onMessageClick(){
			Context myContext = getContext().getApplicationContext();
			 // With no current account, only the game login flow starts, with no permission
			 // request or tracking.
			 if (CorePlatform.getInstance().getCurrentAccount(myContext) == null) {
				 EvdavanPlatform.getInstance().loginForGame( context );
			 }else {
				 boolean check = CorePlatform.getInstance().ensurePlatformInfo(myContext);
				 // If platform info cannot be ensured, an error toast is shown and the method
				 // returns early.
				 if (!check) {
					 ToastUtil.show(myContext, LoginHelper.getString2(myContext, "lib_init_app_error"));
					 return;
				 }
				 
				// Only a granted result starts the intent from
				// ActivityContainer.createLoginIntent; a denial does nothing.
				PermissionHelper.requestStoragePermission(context, false, new PermissionHelper.PermissionResultListener() {
				 	@Override
				 	public void onPermissionResult(boolean granted) {
				 		if (granted) {
				 			getContext().startActivity(ActivityContainer.createLoginIntent(getContext()));
						}
				 	}
				 });
				 // This runs right after the permission request is made, whatever its result, so
				 // denied attempts are counted too.
				 StatisticsManager.getInstance().trackEvent( context, 1, "pressMessage", LoginHelper.uidParams(context ));
			 }
		 }
	  
}
