/*
 * A single activity hosts whichever fragment the launching Intent names. The static factories
 * build an Intent that carries the fragment class under "fragmentClazz", along with that screen's
 * extras. During BaseActivity.onCreate, onInitData reads the class and copies into mFragmentBundle
 * only the extras that class uses. onInitViews then shows the fragment with that bundle.
 * onActivityResult sends some request codes to the visible fragment, and isSatisfied reports the
 * login mode taken from the Intent.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.bean.Section;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.community.ImagePreviewFragment;
import com.evdavan.sdk.ui.community.FriendFragment;
import com.evdavan.sdk.ui.community.ForumFragment;
import com.evdavan.sdk.ui.community.SubjectFragment;
import com.evdavan.sdk.ui.account.AccountManagerFragment;
import com.evdavan.sdk.ui.account.BindPhoneFragment;
import com.evdavan.sdk.ui.account.BindPhoneFragment2;
import com.evdavan.sdk.ui.account.CancelBindFragment;
import com.evdavan.sdk.ui.account.RealNameFragment;
import com.evdavan.sdk.ui.user.ChatFragment;
import com.evdavan.sdk.ui.user.LoginFragment;
import com.evdavan.sdk.ui.game.GameBridgeFragment;
import com.evdavan.sdk.ui.game.GameSupportWebviewFragment;
import com.evdavan.sdk.ui.game.GameWebFragment;
import com.evdavan.sdk.ui.person.ForumShowFragment;
import com.evdavan.sdk.ui.person.UrlFragment;

public class ActivityContainer extends BaseActivity implements LoginManager.Condition
{

    /**
     * Set only for the two web fragments; -1000 is the value used when the Intent has no
     * orientation extra.
     */
    private int screenOrientation;
    private boolean hasScreenOrientation;
    /**
     * Defaults to true, so an Intent without "is_normal_login" counts as a normal login in
     * isSatisfied.
     */
    private boolean normalLogin = true;

    @Override
    protected void onInitData(Intent intent)
    {
    	// Unchecked cast of the class extra. If it is missing, this is null and switchFragment
    	// finishes the activity instead of showing anything. A saved instance state read later in
    	// onCreate overrides this value.
    	mFragmentClazz = (Class<? extends Fragment>)intent.getSerializableExtra("fragmentClazz");
    	normalLogin = intent.getBooleanExtra("is_normal_login", true);
        applyExtras(intent);
    }

    /**
     * Each block copies the extras for one fragment class into the fragment's arguments under the
     * same key names. A missing extra becomes its default, such as 0, false, -1 or null. All
     * blocks except the ForumShowFragment one compare the class exactly, so a subclass of those
     * fragments gets none of their extras.
     */
    private void applyExtras(Intent intent)
    {
        if (GameWebFragment.class == mFragmentClazz)
        {
            mFragmentBundle.putParcelable("extraGame", intent.getParcelableExtra("extraGame"));
        }

        if (ChatFragment.class == mFragmentClazz)
        {
            mFragmentBundle.putInt("comeFrom", intent.getIntExtra("comeFrom", 0));
            mFragmentBundle.putString("toUserId", intent.getStringExtra("toUserId"));
            mFragmentBundle.putString("toUserName", intent.getStringExtra("toUserName"));
        }
        if (SubjectFragment.class.equals(mFragmentClazz))
        {
            mFragmentBundle.putParcelable("subject", intent.getParcelableExtra("subject"));
            mFragmentBundle.putParcelable("theme", intent.getParcelableExtra("theme"));
        }

        if (ForumFragment.class.equals(mFragmentClazz))
        {
            mFragmentBundle.putInt("fid", intent.getIntExtra("fid", 0));
        }

        if (FriendFragment.class.equals(mFragmentClazz))
        {
            mFragmentBundle.putLong("uid", intent.getLongExtra("uid", 0L));
            mFragmentBundle.putInt("friendSource", intent.getIntExtra("friendSource", 0));
            mFragmentBundle.putParcelable("friend", intent.getParcelableExtra("friend"));
        }

        if(ImagePreviewFragment.class.equals(mFragmentClazz))
        {
            mFragmentBundle.putString("BITMAP_PATH", intent.getStringExtra("BITMAP_PATH"));
        }

        if (AccountManagerFragment.class.equals(mFragmentClazz))
        {
            mFragmentBundle.putBoolean("showDialog", intent.getBooleanExtra("showDialog", false));
        }

        // The null check is needed because Class.isAssignableFrom throws on a null argument, while
        // equals simply returns false. Any subclass of ForumShowFragment also gets
        // "forum_show_type".
        if (mFragmentClazz != null && ForumShowFragment.class.isAssignableFrom(mFragmentClazz))
        {
            mFragmentBundle.putString("forum_show_type", intent.getStringExtra("forum_show_type"));
        }

        if (UrlFragment.class.equals(mFragmentClazz))
        {
            mFragmentBundle.putString("URL", intent.getStringExtra("URL"));

        }

        if (BindPhoneFragment2.class.equals(mFragmentClazz))
        {
            mFragmentBundle.putShort("extra_bind_phone_type", intent.getShortExtra("extra_bind_phone_type", (short) 0));
            mFragmentBundle.putBoolean("is_verify_phone_state", intent.getBooleanExtra("is_verify_phone_state", false));
            mFragmentBundle.putString("source", intent.getStringExtra("source"));
            mFragmentBundle.putString("dfgaAuthCodeType", intent.getStringExtra("dfgaAuthCodeType"));
        }

        if (GameSupportWebviewFragment.class.equals(mFragmentClazz) || GameBridgeFragment.class.equals(mFragmentClazz)){
            // For example, an Intent without the extra gives -1000 and hasScreenOrientation false;
            // an Intent carrying 0 gives hasScreenOrientation true.
            this.screenOrientation = intent.getIntExtra("extra_screen_orientation", -1000);
            this.hasScreenOrientation = !((this.screenOrientation) == -1000);
            mFragmentBundle.putString("extra_webview_title", intent.getStringExtra("extra_webview_title"));
            mFragmentBundle.putString("extra_url_to_load", intent.getStringExtra("extra_url_to_load"));
            // The refresh and next/previous buttons default to shown, while full screen and the
            // web title default to off.
            mFragmentBundle.putBoolean("extra_wether_show_refresh_button", intent.getBooleanExtra("extra_wether_show_refresh_button", true));
            mFragmentBundle.putBoolean("extra_wether_show_next_previous_button", intent.getBooleanExtra("extra_wether_show_next_previous_button", true));
            mFragmentBundle.putBoolean("extra_is_full_screen", intent.getBooleanExtra("extra_is_full_screen", false));
            mFragmentBundle.putBoolean("extra_wether_show_web_title", intent.getBooleanExtra("extra_wether_show_web_title", false));
            mFragmentBundle.putInt("extra_webview_type", intent.getIntExtra("extra_webview_type", 0));
        }
        if (CancelBindFragment.class.equals(mFragmentClazz))
        {
            mFragmentBundle.putString("account", intent.getStringExtra("account"));
            mFragmentBundle.putString("countryCode", intent.getStringExtra("countryCode"));
            mFragmentBundle.putShort("extra_bind_phone_type", intent.getShortExtra("extra_bind_phone_type", (short) 0));
        }
        if (BindPhoneFragment.class.equals(mFragmentClazz))
        {
            mFragmentBundle.putString("account", intent.getStringExtra("account"));
            mFragmentBundle.putString("countryCode", intent.getStringExtra("countryCode"));
            // This key defaults to -1, not 0, so a fragment can tell a missing auth code type from
            // a real one.
            mFragmentBundle.putInt("auth_code_type", intent.getIntExtra("auth_code_type", -1));
            mFragmentBundle.putBoolean("is_verify_phone_state", intent.getBooleanExtra("is_verify_phone_state", false));
            mFragmentBundle.putString("dfgaAuthCodeType", intent.getStringExtra("dfgaAuthCodeType"));
        }
        if (RealNameFragment.class.equals(mFragmentClazz)){
            mFragmentBundle.putString("source", intent.getStringExtra("source"));
            mFragmentBundle.putBoolean(LoginHelper.settingRealnameFailed, intent.getBooleanExtra(LoginHelper.settingRealnameFailed, false));
            mFragmentBundle.putBoolean("extra_wether_force_realname", intent.getBooleanExtra("extra_wether_force_realname", false));
        }
    }

    @Override
    protected void onInitViews()
    {
        // Pushes the fragment onto the default tab with backStrategy 0. A null class finishes the
        // activity.
        switchFragment(mFragmentClazz, mFragmentBundle);
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> clazz)
    {
        Intent intent = new Intent(context, ActivityContainer.class);
        // NEW_TASK lets callers start this activity from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Class is Serializable, so the class object itself travels in the Intent and is read back
        // with getSerializableExtra.
        intent.putExtra("fragmentClazz", clazz);
        return intent;
    }

    public static Intent createLoginIntent(Context context)
    {
        Intent intent = createIntent(context, LoginFragment.class);
        return intent;
    }

    public static Intent createChatIntent(Context context, String mToUserId, String mToUserName)
    {
        Intent intent = createIntent(context, ChatFragment.class);
        // comeFrom is 1 here; a ChatFragment started through plain createIntent gets the default 0
        // in applyExtras.
        intent.putExtra("comeFrom", 1);
        intent.putExtra("toUserId", mToUserId);
        intent.putExtra("toUserName", mToUserName);
        return intent;
    }

    public static Intent createSubjectIntent(Context context, Section mSection, Theme mTheme)
    {
        Intent intent = createIntent(context, SubjectFragment.class);
        // applyExtras reads these back with getParcelableExtra under the keys "subject" and
        // "theme".
        intent.putExtra("subject", mSection);
        intent.putExtra("theme", mTheme);
        return intent;
    }

    public static Intent createDialogIntent(Context context, boolean showDisalog)
    {
        Intent intent = createIntent(context, AccountManagerFragment.class);
        intent.putExtra("showDialog", showDisalog);
        return intent;
    }

    /**
     * Opens GameSupportWebviewFragment in full screen with refresh and navigation buttons. No
     * orientation extra is set, so applyExtras sees -1000 and hasScreenOrientation stays false.
     */
    public static Intent createWebIntent(Context context, String url) {
        Intent intent = createIntent(context, GameSupportWebviewFragment.class);
        intent.putExtra("extra_url_to_load", url);
        intent.putExtra("extra_wether_show_refresh_button", true);
        intent.putExtra("extra_wether_show_next_previous_button", true);
        intent.putExtra("extra_is_full_screen", true);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 8, 9 and 10 reach the visible fragment only on RESULT_OK; any other result for
        // them is dropped. Code 11 is always forwarded. Other codes go to BaseActivity, which
        // finishes on RESULT_OK. Forwarding assumes at least one fragment is on the stack.
        if (requestCode == 9 || requestCode == 8 || requestCode == 10)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                getCurrentFragment().onActivityResult(requestCode, resultCode, data);
            }
        }
        else if (requestCode == 11)
        {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isSatisfied() {
        // Implements LoginManager.Condition with the "is_normal_login" extra, which is true when
        // absent.
        return normalLogin;
    }
}
