package com.evdavan.sdk.ui.community;

import com.evdavan.sdk.ui.person.ForumShowFragment;

/**
 * A subject of a community section (arguments subject and theme): a community page.
 */
public class SubjectFragment extends ForumShowFragment {
}
