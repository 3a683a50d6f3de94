/*
 * Lets the signed-in user change their nickname. onInitData reads the current account's id and
 * nick, and onInitView inflates the layout, binds the annotated views and prefills the input. The
 * confirm button passes the trimmed text to updateNickname, which hands it to AccountInfoUpdater.
 * The screen goes back when the text is unchanged or when the update listener reports result 0.
 * savedNick is shared by data init, view init and the configuration-change save/restore pair, so
 * typed text survives a rotation.
 */
package com.evdavan.sdk.ui.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.account2.AccountInfoUpdater;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ViewInjector;

public class NickModifyFragment extends BaseFragment {
    /**
     * ViewInjector.inject in onInitView resolves these id names and fills the fields; before that
     * call they are null.
     */
    @ViewMapping(type = "id", str_ID = "lib_nick")
    private EditText nickInput;
    @ViewMapping(type = "id", str_ID = "lib_confirm")
    private Button confirmButton;

    private Account account;

    /**
     * Holds the account's nick after onInitData and the typed text after
     * saveDataBeforeConfigurationChanged.
     */
    private String savedNick;
    private long userId;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        // An empty field is stored as "" rather than keeping the older value, so restore does not
        // bring back a nick the user had cleared.
        if (!TextUtils.isEmpty(nickInput.getText())) {
            savedNick = nickInput.getText().toString();
        } else {
            savedNick = "";
        }
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        if (!TextUtils.isEmpty(savedNick)) {
            nickInput.setText(savedNick);
        }
        // Focus is requested even when nothing was restored, so the field is ready for typing
        // after rotation.
        nickInput.requestFocus();
    }

    @Override
    protected void onInitData() {
        // This is null when nobody is signed in; the account field then stays null and the confirm
        // click returns early.
        account = mCorePlatform.getCurrentAccount(mContext);
        if (account != null) {
            userId = account.getUserId();
            savedNick = account.getNick();
        }
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_modifynick",
                "layout"), null);
        ViewInjector.inject(this, view);

        if (!TextUtils.isEmpty(savedNick)) {
            nickInput.setText(savedNick);
            nickInput.requestFocus();
            // Puts the cursor after the prefilled text; for "Tom" the selection is 3.
            nickInput.setSelection(savedNick.length());
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查网络
                if (!NetworkManager.getInstance(mContext).isNetworkAvailable()) {
                    return;
                }
                // 未登录不提交
                if (account == null) {
                    return;
                }
                // Trimming means "  Tom " matches a stored "Tom", so the screen goes straight back
                // without sending a request.
                final String nick = nickInput.getText().toString().trim();
                // 昵称没有变化，直接返回上一级
                if (nick.equals(account.getNick())) {
                    goBack();
                    return;
                }
                //提交更新
                updateNickname(mContext, nick, new EvdavanPlatform.OnAccountInfoUpdateListener() {
                    @Override
                    public void onComplete(int result) {
                        switch (result) {
                            // Only result 0 closes the screen; any other code leaves the user on
                            // the page with their text intact.
                            case 0:
                                //更新成功
                                goBack();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });

        return view;
    }

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        // Passes true whatever the caller asked, so the title bar is always shown.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("ModifyNickFragment_1"));
    }

    /**
     * 更新昵称
     *
     * @param context  Context
     * @param nickname 昵称
     * @param listener 监听器
     */
    public void updateNickname(Context context, String nickname, EvdavanPlatform.OnAccountInfoUpdateListener listener) {
        // Reads the current account afresh and repeats the login and network checks, so the method
        // also holds when called outside the click handler; if either check fails, the listener is
        // never called.
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account == null || !NetworkManager.getInstance(context).isNetworkAvailable()) {
            return;
        }
        AccountInfoUpdater updater = new AccountInfoUpdater(context);
        updater.updateNickname(account, nickname, true, listener);
    }
}
