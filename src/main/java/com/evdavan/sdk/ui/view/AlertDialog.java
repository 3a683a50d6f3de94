/*
 * Shows a centred dialog with a message and positive/negative buttons, built through the nested
 * Builder. The Builder collects texts, listeners, style and type. create() constructs the dialog,
 * copies those settings into it and calls initView, which inflates the layout, applies texts and
 * click handlers and sets the content view. The overridden show() then sizes the window to 80% of
 * the display width. In ALERT mode the negative button is hidden; each button click runs its
 * listener, if any, and then dismisses the dialog.
 */
package com.evdavan.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.common.LoginHelper;

/**
* Module : com.evdavan.sdk.ui.view
* Description : type dialog show
 *
 * 使用说明：
 *
 * 1、如果是确认对话框，则类型传CONFIRM，确定和取消两个button都显示
 *
 * 2、如果是仅提示对话框，则type传ALERT值，
 * 隐藏取消按钮，确定按钮的marginLeft的值设定为0
*/
public class AlertDialog extends Dialog{

    private int mResId;
    private CharSequence mMessage;

    private View.OnClickListener mPositiveButtonListener;
    private View.OnClickListener mNegativeButtonListener;
    /**
     * Defaults to CONFIRM, which keeps both buttons; the Builder always overwrites it through the
     * type-taking constructors.
     */
    private TypeValue mType = TypeValue.CONFIRM;

    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;
    /**
     * When non-null, initView sets it as the content instead of the inflated layout, so the
     * message and buttons configured here are not displayed.
     */
    private View mCustomContentView;
    private Context mContext;

    /**
     * Constructors are private, so instances come only from Builder.create. FEATURE_NO_TITLE has
     * to be requested before any content is set, which is why it happens here, ahead of initView's
     * setContentView.
     */
    private AlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mContext = context;
    }

    private AlertDialog(Context context, int resStyleId) {
        super(context, resStyleId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mContext = context;
    }

    /**
     * Looks up layouts, ids and strings by name in the host app's package at run time, so no
     * compiled R references are needed; an unknown name yields 0.
     */
    private int getResId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    private AlertDialog(Context context, TypeValue type) {
        this(context);
        mType = type;
    }

    private AlertDialog(Context context, int resStyleId, TypeValue type) {
        this(context, resStyleId);
        mType = type;
    }

    public void setIcon(int resId) {
        mResId = resId;
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        mPositiveButtonText = text;
        mPositiveButtonListener = listener;
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        mNegativeButtonText = text;
        mNegativeButtonListener = listener;
    }

    public void setCustomContentView(View customContentView) {
        mCustomContentView = customContentView;
    }

    /**
     * Must run before show() because it builds the view and sets the content; Builder.create calls
     * it for you.
     */
    public void initView() {
        View view = LayoutInflater.from(mContext).inflate(getResId("lib_alert_dialog", "layout"), null);
        TextView msgText = (TextView) view.findViewById(getResId("tv_msg", "id"));
        Button btnPositive = (Button) view.findViewById(getResId("positiveButton", "id"));
        Button btnNegative = (Button) view.findViewById(getResId("negativeButton", "id"));

        btnPositive.setText(LoginHelper.getString2(mContext, "lib_alert_dialog_positive_text"));
        btnNegative.setText(LoginHelper.getString2(mContext, "lib_alert_dialog_negative_text"));

        if (mType == TypeValue.ALERT) {
            btnNegative.setVisibility(View.GONE);

            // The cast assumes the positive button sits directly in a LinearLayout; dropping its
            // left margin removes the gap left where the hidden negative button was.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
            params.leftMargin = 0;
        }

        Resources res = mContext.getResources();
        // The null checks tolerate a layout without these views; an unset message or button text
        // falls back to the matching lib_alert_dialog_* string resource.
        if (null != msgText) {
            if (null != mMessage) {
                msgText.setText(mMessage);
            } else {
                msgText.setText(res.getString(getResId("lib_alert_dialog_msg", "string")));
            }
        }
        if (null != btnPositive) {
            if (null != mPositiveButtonText) {
                btnPositive.setText(mPositiveButtonText);
            } else {
                btnPositive.setText(res.getString(getResId("lib_alert_dialog_positive_text", "string")));
            }
            // The listener runs before dismiss, so it executes while the dialog is still showing;
            // with a null listener the button simply closes the dialog.
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPositiveButtonListener != null) {
                        mPositiveButtonListener.onClick(v);
                    }
                    AlertDialog.this.dismiss();
                }
            });
        }
        if (null != btnNegative) {
            if (null != mNegativeButtonText) {
                btnNegative.setText(mNegativeButtonText);
            } else {
                btnNegative.setText(res.getString(getResId("lib_alert_dialog_negative_text", "string")));
            }
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNegativeButtonListener != null) {
                        mNegativeButtonListener.onClick(v);
                    }
                    AlertDialog.this.dismiss();
                }
            });
        }

        if (null != mCustomContentView) {
            setContentView(mCustomContentView);
        } else {
            setContentView(view);
        }
    }

    @Override
    public void show() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        WindowManager m = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        lp.width = (int) (d.getWidth() * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        super.show();
    }

    /**
     * Setters only store values and return the builder for chaining; a dialog exists only after
     * create() or show(), and each call builds a new one.
     */
    public static class Builder {

        private int mResId;
        private int mResStyleId;
        private CharSequence mMessage;

        private View.OnClickListener mPositiveListener;
        private View.OnClickListener mNegativeListener;
        private TypeValue mTypeValue = TypeValue.CONFIRM;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private View mCustomContentView;
        private Context mContext;
        /**
         * The last dialog built by create(), kept so that Builder.dismiss can close it; it stays
         * null until then.
         */
        private AlertDialog mDialog;

        public Builder(Context context) {

            mContext = context;
        }

        public Builder(Context context, int resStyleId) {

            mContext = context;
            mResStyleId = resStyleId;
        }

        public Builder setAlertMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setIcon(int resId) {
            mResId = resId;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setTypeValue(TypeValue typeValue) {
            mTypeValue = typeValue;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog;
            // A style id of 0, the default from the one-argument constructor, or a negative id
            // picks the constructor that uses the default dialog theme.
            if (mResStyleId > 0) {
                dialog = new AlertDialog(mContext, mResStyleId, mTypeValue);
            } else {
                dialog = new AlertDialog(mContext, mTypeValue);
            }
            dialog.setIcon(mResId);
            dialog.setMessage(mMessage);
            // Touches outside the window do not close the dialog, so it is dismissed by a button
            // or the back key.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setNegativeButton(mNegativeText, mNegativeListener);
            dialog.setPositiveButton(mPositiveText, mPositiveListener);
            dialog.setCustomContentView(mCustomContentView);
            dialog.initView();
            mDialog = dialog;
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        /**
         * Has to be set before create() so that create can hand it to the dialog.
         */
        public void setCustomContentView(View customContent) {
            mCustomContentView = customContent;
        }
    }

    /**
     * CONFIRM shows both buttons; ALERT hides the negative button in initView.
     */
    public enum TypeValue{
        CONFIRM, ALERT;
    }
}
