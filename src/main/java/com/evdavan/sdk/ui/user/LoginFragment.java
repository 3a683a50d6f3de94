/*
 * Lists the current account's system messages. After the base class sets up the title and an empty
 * row list, onInitRequest starts MessageTask. The task fetches the messages off the main thread
 * and hands the result to onSucceed, which turns each message into one row of its content and
 * formatted time.
 */
package com.evdavan.sdk.ui.user;

import android.view.View;

import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseResponseTask;
import com.evdavan.sdk.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's messages, opened from the account centre and the float window's message button:
 * the account's messages of every kind (type 0), each its text and time.
 */
public class LoginFragment extends BaseFragment {

    @Override
    protected void onInitTitle(boolean isSupportFullScreenStatusBar) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_my_message"));
    }

    @Override
    protected View onInitView(View rootView) {
        return inflateRowList(getResString("lib_no_message"));
    }

    @Override
    protected void onInitRequest() {
        super.onInitRequest();
        new MessageTask().start();
    }

    private class MessageTask extends BaseResponseTask {

        MessageTask() {
            super(mContext, getResString("lib_loading_wait_msg"), false);
        }

        @Override
        protected Object runInBackground(Object[] params) {
            // The account comes from mCorePlatform when the request runs, so the list follows
            // whichever account is current when the fragment starts.
            return new ApiClient(mContext).getSystemMessages(mCorePlatform.getCurrentAccount(mContext), 1, 50, 0);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onSucceed(ApiResult<?> result) {
            List<String> texts = new ArrayList<String>();
            List<String> times = new ArrayList<String>();
            // Null data leaves both lists empty, so showRows gets no rows. The two lists are
            // filled in step, so index i of texts and times belongs to the same message.
            if (result.getData() != null) {
                // The unchecked cast assumes the result holds a list of SystemMessage; anything
                // else throws ClassCastException while iterating.
                for (SystemMessage message : (List<SystemMessage>) result.getData()) {
                    texts.add(message.getContent());
                    times.add(TimeUtil.formatTime(message.getTime()));
                }
            }
            showRows(texts, times);
        }
    }
}
