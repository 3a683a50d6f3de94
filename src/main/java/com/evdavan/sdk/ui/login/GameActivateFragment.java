/*
 * Asks a signed-in account for an activation code. The description line embeds the current
 * account's nick and shows it in bold red. Submit checks that the trimmed code is not empty and
 * runs ActivateTask, which sends the account and code through ApiClient.verifyCode. On success the
 * task marks the account active, stores it as current and reports the login as succeeded. Choosing
 * another account or pressing back logs the account out and starts the login flow again.
 */
package com.evdavan.sdk.ui.login;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseResponseTask;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class GameActivateFragment extends BaseFragment {

    @ViewMapping(str_ID = "lib_activation_desc", type = "id")
    private TextView mActivationDesc;

    @ViewMapping(str_ID = "lib_input_activation_num", type = "id")
    private EditText mActivationNumInput;

    @ViewMapping(str_ID = "lib_submit", type = "id")
    private Button mSubmitButton;

    @ViewMapping(str_ID = "lib_change_other_account", type = "id")
    private Button mChangeAccountButton;

    @Override
    protected View onInitView(View baseView) {
        setBackgroundTransparent();
        baseView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_game_activate", "layout"), null);
        ViewInjector.inject(this, baseView);
        setupViews();
        return baseView;
    }

    private void setupViews() {
        Account account = mCorePlatform.getCurrentAccount(mContext);
        // Example: with resources "Account " and " needs activation" and nick "bob", indexOf gives
        // position 8 and length 3, so both spans cover characters 8 to 11. indexOf takes the first
        // match, so if the leading text itself contained the nick, the highlight would land on
        // that earlier match.
        final String text = getResString("GameActivateFragment_1") + account.getNick() + getResString("GameActivateFragment_2");
        int position = text.indexOf(account.getNick());
        int length = account.getNick().length();

        SpannableStringBuilder spb = new SpannableStringBuilder(text);
        spb.setSpan(new ForegroundColorSpan(Color.RED), position, position + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spb.setSpan(new StyleSpan(Typeface.BOLD), position, position + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mActivationDesc.setText(spb);

        mSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String activation = mActivationNumInput.getText().toString().trim();
                if (validateInput(activation)) {
                    new ActivateTask(activation).start();
                }
            }
        });
        mChangeAccountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes through the back-press path, so switching account first logs out the
                // current one.
                onBackPressed();
            }
        });
    }

    /**
     * Only emptiness is checked here; no format check is made on the code.
     */
    private boolean validateInput(String code) {
        boolean success = true;
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(mContext, getResString("GameActivateFragment_3"));
            success = false;
        }
        return success;
    }

    @Override
    public void onBackPressed() {
        CorePlatform.getInstance().logoutAccount(mContext);
        LoginManager.getInstance().startLogin(mContext);
    }

    private class ActivateTask extends BaseResponseTask {

        private String activationCode;

        public ActivateTask(String code) {
            // The second argument is a resource string handed to BaseResponseTask along with the
            // context.
            super(GameActivateFragment.this.mContext, getResString("GameActivateFragment_4"));
            activationCode = code;
        }

        @Override
        protected Object runInBackground(Object[] params) {
            return requestData(params);
        }

        protected ApiResult requestData(Object... params) {
            ApiClient client = new ApiClient(GameActivateFragment.this.mContext);
            return client.verifyCode(mCorePlatform.getCurrentAccount(GameActivateFragment.this.mContext), activationCode);
        }

        @Override
        protected void onSucceed(ApiResult result) {
            // The account is read again from the platform here instead of being kept from the
            // request. It is flagged active and saved before onLoginSucceeded, so the stored
            // account already carries the active state when success is reported.
            Account account = mCorePlatform.getCurrentAccount(GameActivateFragment.this.mContext);
            account.setActiveState(true);
            AccountManager.getInstance().setCurrentAccount(GameActivateFragment.this.mContext, account);

            mCorePlatform.onLoginSucceeded(GameActivateFragment.this.mContext, account);
        }
    }
}
