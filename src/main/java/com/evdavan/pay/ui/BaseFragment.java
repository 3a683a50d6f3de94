/*
 * Base for the pay screens' fragments: it builds a shared shell of a root layout, a title bar and
 * a content frame, and lets each subclass fill the frame through createContentView. onCreate binds
 * the host activity and the keyboard service, then calls initData. onCreateView inflates the
 * shell, wires the title and inserts the subclass content. On a configuration change it re-shows
 * an open dialog, hides the keyboard and, when firstCreate is false, rebuilds the content between
 * onBeforeRebuild and onAfterRebuild. Dialog, navigation and resource-name lookup helpers all work
 * through the stored context.
 */
package com.evdavan.pay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.view.AlertDialog;
import com.evdavan.sdk.ui.view.ResizeLayout;
import com.evdavan.sdk.ui.view.TitleLayout;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ResourceUtil;

public abstract class BaseFragment extends Fragment {

	protected ResizeLayout rootLayout;
	protected TitleLayout titleLayout;
	protected FrameLayout contentLayout;

	protected Activity activity;
	protected Context context;
	protected InputMethodManager inputMethodManager;
	protected AlertDialog alertDialog;

	/**
	 * Gates the rebuild in onConfigurationChanged: the content is rebuilt only while this is
	 * false.
	 */
	private boolean firstCreate = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil2.debug("BaseFragment", "onCreate");

		// Both fields point at the same host activity; the resource helpers below read context, so
		// they work only after onCreate.
		context = getActivity();
		activity = getActivity();

		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs before any view exists, so an initData override must not touch rootLayout,
		// titleLayout or contentLayout.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		LogUtil2.debug("BaseFragment", "onCreateView");

		// The returned rootLayout is the inflated shell itself, because initViews inflates with
		// attachToRoot false.
		initViews(inflater, container);
		return rootLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LogUtil2.debug("BaseFragment", "onActivityCreated");
	}

	/**
	 * 初始化 Fragment 视图
	 */
	private void initViews(LayoutInflater inflater, ViewGroup container) {

		rootLayout = (ResizeLayout) inflater.inflate(getLayoutId("pay_fragment_base_layout"),
				container, false);

		// The title is wired before createContentView runs, so a subclass may call setTitleVisible
		// or use contentLayout while building its content.
		contentLayout = (FrameLayout) rootLayout.findViewById(getViewId("content_layout"));
		titleLayout = (TitleLayout) rootLayout.findViewById(getViewId("title_layout"));

		initTitle();

		View contentView = createContentView(rootLayout);
		// A null content view leaves the frame exactly as the layout inflated it.
		if (contentView != null) {
			contentLayout.removeAllViews();
			contentLayout.addView(contentView);
		}
	}

	private void initTitle() {
		titleLayout.setReturnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleBack();
			}
		});

		// The title bar starts hidden; a subclass must call setTitleVisible(true) to show it.
		setTitleVisible(false);
	}

	protected abstract View createContentView(View rootView);

	/**
	 * 初始化数据
	 */
	protected void initData() {

	}

	protected void setTitleVisible(boolean visible) {
		titleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected void onBeforeRebuild() {

	}

	protected void onAfterRebuild() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// alertDialog holds the most recent dialog from createDialog. Dismissing and showing it
		// again redraws it under the new configuration.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			alertDialog.show();
		}

		hideKeyboard();

		if (!firstCreate) {
			onBeforeRebuild();

			// The rebuild runs the same steps as initViews: a non-null view replaces the whole
			// frame, and a null view keeps the old one.
			View contentView = createContentView(rootLayout);
			if (contentView != null) {
				contentLayout.removeAllViews();
				contentLayout.addView(contentView);
			}

			onAfterRebuild();
		}

	}

	protected void hideKeyboard() {
		// getActivity() is null once the fragment is detached; the decor view's window token
		// identifies the window whose keyboard is hidden.
		if (getActivity() != null && inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow()
					.getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected void setTransparentBackground() {
		// parseColor reads #AARRGGBB, and alpha 00 makes the shell fully transparent whatever the
		// RGB part is.
		rootLayout.setBackgroundColor(Color.parseColor("#00555555"));
	}

	protected void showConfirmDialog(String message, View.OnClickListener positiveListener) {
		// Shows positive and negative buttons; tapping negative has no listener of its own.
		showDialog(message, getText("pay_alert_dialog_positive_text"), positiveListener,
				getText("pay_alert_dialog_negative_text"), null);
	}

	protected void showAlertDialog(String message, View.OnClickListener positiveListener) {
		// Passing null negative text asks for a single-button dialog.
		showDialog(message, getText("pay_alert_dialog_positive_text"), positiveListener, null, null);
	}

	protected void showDialog(String message, String positiveText, View.OnClickListener positiveListener,
							  String negativeText, View.OnClickListener negativeListener) {

		createDialog(message, positiveText, positiveListener,
				negativeText, negativeListener).show();
	}

	/**
	 * 创建悬浮框
	 *
	 * @param message          对话框显示信息
	 * @param positiveText     是按钮显示信息
	 * @param positiveListener 确定按钮点击回调
	 * @param negativeText     否按钮显示信息
	 * @param negativeListener 否按钮点击回调
	 * @return 创建的对话框
	 */
	protected Dialog createDialog(String message, String positiveText, View.OnClickListener positiveListener,
								  String negativeText, View.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, getStyleId("PayDialog"));
		builder.setAlertMessage(message);
		builder.setPositiveButton(positiveText, positiveListener);
		builder.setNegativeButton(negativeText, negativeListener);

		// The dialog is kept in the field so onConfigurationChanged can re-show it; touches
		// outside it do not close it.
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);

		return alertDialog;
	}

	public void onTitleBack() {
		goBack();
	}

	protected void goBack() {
		goBackWithResult(null);
	}

	protected void goBackWithResult(Bundle data) {
		// When the host is not a BaseActivity, nothing happens and the result bundle is dropped.
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).goBack(data);
		}
	}

	protected void finishActivity() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	protected void onRestore(Bundle data) {

	}

	protected int getResourceId(String name, String type) {
		// getIdentifier looks the name up in the app's own package and returns 0 when no resource
		// of that name and type exists; the typed helpers below are fixed-type forms of this call.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	protected int getStyleId(String name) {
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}

	protected int getLayoutId(String layoutName) {
		return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
	}

	protected int getDrawableId(String drawableName) {
		return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
	}

	protected int getViewId(String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	protected String getText(String name) {
		return ResourceUtil.getString3(context, name);
	}

}
