package com.evdavan.sdk.ui.person;

/**
 * The forum that the game's community entries open (EvdavanPlatform.startAccountForum and
 * startCustomerForum): the forum screen for the forum_show_type it is given.
 */
public class ForumFragment extends ForumShowFragment {
}
