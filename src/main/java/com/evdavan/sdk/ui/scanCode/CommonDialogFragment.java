/*
 * Shows a frameless dialog with an optional title, a message and one confirm button. The factories
 * store the text in the arguments bundle. onCreateView inflates the layout, lets ViewInjector fill
 * the annotated views, then binds the bundle to them. A tap on the button dismisses the dialog
 * before calling the listener given to setConfirmListener.
 */
package com.evdavan.sdk.ui.scanCode;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.util.ViewInjector;

public class CommonDialogFragment extends DialogFragment {

    @ViewMapping(str_ID = "lib_common_title", type = "id")
    private TextView titleView;
    @ViewMapping(str_ID = "lib_common_content", type = "id")
    private TextView contentView;
    @ViewMapping(str_ID = "lib_common_btn", type = "id")
    private Button confirmButton;

    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_CONTENT = "KEY_CONTENT";
    private static final String KEY_BUTTON = "KEY_BUTTON";
    private static final String KEY_HAS_TITLE = "KEY_HAS_TITLE";

    private View.OnClickListener clickListener;

    /**
     * Title variant: KEY_HAS_TITLE is not stored, so bindData's default of true keeps the title
     * visible.
     */
    public static CommonDialogFragment newInstance(Context context, String title, String content,
                                                   String button) {
        CommonDialogFragment fragment = new CommonDialogFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME,
                LoginHelper.getStyleId(context, "LibCommonDialog"));
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_CONTENT, content);
        bundle.putString(KEY_BUTTON, button);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * No-title variant: flag decides title visibility. Because KEY_TITLE is absent, the title text
     * is empty, so passing true shows an empty title row.
     */
    public static CommonDialogFragment newInstance(Context context, String content,
                                                   String button, boolean flag) {
        CommonDialogFragment fragment = new CommonDialogFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME,
                LoginHelper.getStyleId(context, "LibCommonDialog"));
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT, content);
        bundle.putString(KEY_BUTTON, button);
        bundle.putBoolean(KEY_HAS_TITLE, flag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                LoginHelper.getLayoutId(getContext(), "lib_common_dialog_one_btn"), null);
        // Must run before bindData, which reads the fields ViewInjector fills.
        ViewInjector.inject(this, view);
        bindData(getArguments(), view);
        return view;
    }

    private void bindData(Bundle bundle, View view) {
        // Missing keys fall back to empty text rather than null.
        titleView.setText(bundle.getString(KEY_TITLE, ""));
        contentView.setText(bundle.getString(KEY_CONTENT, ""));
        confirmButton.setText(bundle.getString(KEY_BUTTON, ""));
        if (bundle.getBoolean(KEY_HAS_TITLE, true)) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the listener runs after the dialog is gone; with no
                // listener, a tap only closes it.
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Kept only in this field and not in the arguments bundle, so it must be set on the instance
     * that is shown.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
