/*
 * Shows a half-transparent warning with a message and two buttons. The tip type from the arguments
 * picks both button labels and what the left button does. The right button and the back key both
 * just go back. For the auth and exit types, the left button clears temporary login info and,
 * after login, logs out and clears the activity stack. It then restarts login in the host's login
 * mode and closes.
 */
package com.evdavan.sdk.ui.login;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ViewInjector;

public class TipsWarnFragment extends BaseFragment {
    @ViewMapping(str_ID = "tipsWarnTextView", type = "id")
    private TextView tipsWarnView;
    @ViewMapping(str_ID = "leftBtn", type = "id")
    private Button leftButton;
    @ViewMapping(str_ID = "rightBtn", type = "id")
    private Button rightButton;
    /**
     * Read from KEY_TIPS_TYPE, and 0 when absent. 0 matches none of the TYPE constants, so the
     * buttons keep their layout text and the left button does nothing.
     */
    private short tipsType;
    private String tipsContent;
    private boolean isBeforeLogin;
    /**
     * Type codes written under KEY_TIPS_TYPE. A value not listed here falls through every branch
     * below.
     */
    public static short TYPE_AUTH = 2;
    public static short TYPE_COMPLETE_INFO = 3;
    public static short TYPE_EXIT = 4;
    public static String KEY_TIPS_TYPE = "type_of_tips";
    public static String KEY_TIPS_CONTENT = "content_of_tips";

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        if (getArguments() != null) {
            tipsType = getArguments().getShort(KEY_TIPS_TYPE);
            tipsContent = getArguments().getString(KEY_TIPS_CONTENT);
            isBeforeLogin = getArguments().getBoolean("EXTRA_IS_BEFORE_LOGIN");
        }
    }

    @Override
    protected View onInitView(View view) {
        setBackgroundHalfTransparent();
        view = LayoutInflater.from(this.mContext).inflate(getResLayoutId("lib_fragment_tips_warn"), null);
        // initButtons uses the @ViewMapping fields, so it runs only after ViewInjector.inject has
        // been given the inflated view.
        ViewInjector.inject(this, view);
        initButtons();
        return view;
    }

    private void initButtons() {
        // tipsContent is null when the fragment was created without arguments.
        tipsWarnView.setText(tipsContent);
        if (tipsType == TYPE_AUTH) {
            leftButton.setText(getResString("lib_confirm_and_exit"));
            rightButton.setText(getResString("lib_continue_auth"));
        } else if (tipsType == TYPE_COMPLETE_INFO) {
            leftButton.setText(getResString("lib_next_complete"));
            rightButton.setText(getResString("lib_continue_complete_info"));
        } else if (tipsType == TYPE_EXIT) {
            leftButton.setText(getResString("lib_exit_account"));
            rightButton.setText(getResString("lib_continue_complete"));
        }
        this.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TipsWarnFragment.this.handleLeftClick();
            }
        });
        this.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TipsWarnFragment.this.goBack();
            }
        });
    }

    private void handleLeftClick() {
        if (tipsType == TYPE_COMPLETE_INFO) {
            finishActivity();
        } else if (tipsType == TYPE_AUTH || tipsType == TYPE_EXIT) {
            // The host's login mode is read before clearing the temporary login info. The host
            // must implement LoginManager.Condition.
            boolean needReturn = ((LoginManager.Condition) getActivity()).isSatisfied();
            LoginManager.getInstance().clearTempLoginInfo(this.mContext);
            // The logout and activity-stack clearing happen only when the warning came after
            // login. Before login, only the temporary info is cleared.
            if (!isBeforeLogin) {
                CorePlatform.getInstance().logoutAccount(this.mContext);
                ActivityStack.getInstance().finishAll();
            }
            // Login restarts in the same mode the host reported, and this screen's activity is
            // then closed.
            LoginManager.getInstance().startLoginActivity(this.mContext, needReturn);
            finishActivity();
        }
    }

    @Override
    public void onBackPressed() {
        this.goBack();
    }
}
