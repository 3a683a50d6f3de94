package com.evdavan.sdk.ui.community;

import com.evdavan.sdk.ui.person.ForumShowFragment;

/**
 * One forum of the community (argument fid): a community page.
 */
public class ForumFragment extends ForumShowFragment {
}
