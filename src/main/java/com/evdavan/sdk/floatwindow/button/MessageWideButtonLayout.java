/*
 * Builds the wide form of the float-window message entry: a FrameLayout holding one 75 by 36 dp
 * button with its icon left of single-line, centred text. Setup keeps the constructor's context in
 * a field for later clicks and adds the styled button as the only child. On click, a missing
 * account leads to login; otherwise platform info must be available, then storage permission is
 * requested, and a grant opens the activity from ActivityContainer. The click is tracked as a
 * pressMessage event whether or not permission is granted.
 */
package com.evdavan.sdk.floatwindow.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.PermissionHelper;
import com.evdavan.sdk.util.ToastUtil;

public class MessageWideButtonLayout extends FrameLayout {
	 
	/**
	 * Holds the constructor's context for login, permission and statistics calls, while the
	 * account and platform checks use the application context.
	 */
	private Context context;
	private Button messageButton;
	
	public MessageWideButtonLayout(Context context) {
        super(context);
        setup(context);
	}
	
	
	private void setup(Context context){
		  this.context = context;
		  messageButton = new Button(context);
		  // Sizes are in dp and converted with DensityUtil, unlike the raw 50 px width in
		  // MessageButtonLayout.
		  messageButton.setWidth(DensityUtil.dpToPx(context, 75));
		  messageButton.setHeight(DensityUtil.dpToPx(context, 36));
		  messageButton.setCompoundDrawablesWithIntrinsicBounds(LoginHelper.getDrawableId(context, "lib_floatview_message_selector" ), 0,0, 0 );
		  messageButton.setText(LoginHelper.getString2(context, "FloatView_Btn_Message"));
		  messageButton.setTextSize(10f);
		  messageButton.setSingleLine();
		  messageButton.setGravity(Gravity.CENTER);
		  messageButton.setCompoundDrawablePadding( DensityUtil.dpToPx(context, 2));
		  ColorStateList colors = context.getResources().getColorStateList(LoginHelper.getColorId(context, "lib_floatview_textcolor_selector"));
		  messageButton.setTextColor(colors);
		  messageButton.setBackgroundColor(LoginHelper.getColor2(context, "lib_transparent"));
		  
		  // This comes after the other styling and replaces all four paddings, giving 8 dp on the
		  // left and none elsewhere.
		  messageButton.setPadding(DensityUtil.dpToPx(context, 8), 0, 0, 0);
		  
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
			 // Without a current account, only login starts and the method does nothing else.
			 if (CorePlatform.getInstance().getCurrentAccount(myContext) == null) {
				 EvdavanPlatform.getInstance().loginForGame( context );
			 }else {
				 boolean check = CorePlatform.getInstance().ensurePlatformInfo(myContext);
				 // A failed platform-info check shows an error toast and returns before the
				 // permission request and tracking.
				 if (!check) {
					 ToastUtil.show(myContext, LoginHelper.getString2(myContext, "lib_init_app_error"));
					 return;
				 }
				 	 
				// The activity starts only inside the callback when granted is true; a denial
				// leaves the screen as it is.
				PermissionHelper.requestStoragePermission(context, false, new PermissionHelper.PermissionResultListener() {
				 	@Override
				 	public void onPermissionResult(boolean granted) {
				 		if (granted) {
				 			getContext().startActivity(ActivityContainer.createLoginIntent(getContext()));
						}
				 	}
				 });
				 // Tracked as soon as the permission request call returns, not after a grant, so
				 // every click with a valid account and platform info is counted.
				 StatisticsManager.getInstance().trackEvent( context, 1, "pressMessage", LoginHelper.uidParams(context ));
			 }
		 }
	
	
}
