package com.evdavan.sdk.ui.person;

import android.view.View;

import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.ForumFlow;
import com.evdavan.sdk.bean.ForumLoginInfo;
import com.evdavan.sdk.bean.ForumResult;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseResponseTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the community under the community's title: the player's forum (argument
 * forum_show_type: forum_show_normal, or forum_show_customer for the customer-service forum),
 * its threads each with its author. The forum config (module login) names the two forums.
 */
public class ForumShowFragment extends BaseFragment {

    @Override
    protected void onInitTitle(boolean isSupportFullScreenStatusBar) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("FloatView_Btn_Community"));
    }

    @Override
    protected View onInitView(View rootView) {
        return inflateRowList(getResString("lib_no_thread"));
    }

    @Override
    protected void onInitRequest() {
        super.onInitRequest();
        new ForumTask().start();
    }

    /** The forum to list, or 0 for the one of the forum config that forum_show_type names. */
    protected int getFid() {
        return 0;
    }

    private class ForumTask extends BaseResponseTask {

        ForumTask() {
            super(mContext, getResString("lib_loading_wait_msg"), false);
        }

        @Override
        protected Object runInBackground(Object[] params) {
            ApiClient apiClient = new ApiClient(mContext);
            int fid = getFid();
            if (fid == 0) {
                ForumResult<ForumLoginInfo> config = apiClient.getForumLoginConfig();
                if (config.getData() == null) {
                    return config;
                }
                boolean customer = getArguments() != null && "forum_show_customer".equals(getArguments().getString("forum_show_type"));
                fid = customer ? config.getData().getCustomerFid() : config.getData().getFid();
            }
            return apiClient.getForumFlow(fid, 20, 0, false, 0);
        }

        @Override
        protected void onSucceed(ApiResult<?> result) {
            List<String> subjects = new ArrayList<String>();
            List<String> authors = new ArrayList<String>();
            ForumFlow flow = (ForumFlow) result.getData();
            if (flow != null && flow.getThreads() != null) {
                for (ForumFlow.Thread thread : flow.getThreads()) {
                    subjects.add(thread.getSubject());
                    authors.add(thread.getAuthor());
                }
            }
            showRows(subjects, authors);
        }
    }
}
