package com.evdavan.sdk.ui.community;

import com.evdavan.sdk.ui.person.ForumShowFragment;

/**
 * One forum of the community (argument fid): a community page listing that forum's threads.
 */
public class ForumFragment extends ForumShowFragment {

    @Override
    protected int getFid() {
        return getArguments() != null ? getArguments().getInt("fid") : 0;
    }
}
