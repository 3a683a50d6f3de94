/*
 * Checks which page each support entry opens after a phone login. The account and customer forums
 * are opened through channel functions, and a ForumFragment is started directly with fid 37. The
 * customer service page carries user and role values in its query, and a policy URL is passed to
 * openPolicyOnWebView. Helpers read back what each screen shows: the first thread subject of a
 * forum list, or the last URL a WebView loaded.
 */
package com.evdavan.sdk.ui.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.community.ForumFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Map;

import testsupport.Device;
import testsupport.Login;
import testsupport.Screens;

/** The forum, customer forum and customer-service pages the channel opens, and a policy page a game opens. */
@RunWith(RobolectricTestRunner.class)
public class GameSupportWebviewFragmentTest {

    @Test
    public void forumsCustomerServiceAndPolicyPagesOpen() {
        Device.setUp();
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        long userId = Login.phone(game, "13800000061").getUserId();

        assertEquals("新手指南：从第一关到第十关", forumShown("evdavan_startAccountForum"));
        assertEquals("账号与登录常见问题", forumShown("evdavan_startCustomerForum"));
        // Started directly with fid 37, ForumFragment must list the same first thread as the
        // customer forum function.
        game.startActivity(ActivityContainer.createIntent(game, ForumFragment.class).putExtra("fid", 37));
        assertEquals("账号与登录常见问题", firstThread(Screens.next()));

        OneSDKUserInfo role = new OneSDKUserInfo();
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setZoneId(3);
        role.setZoneName("S3");
        // The role is submitted before the customer call, because its id, name, zone id and zone
        // name are read back from the URL below.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkSubmitEnterServer(role, () -> { });
        call("evdavan_startCustomer");
        Uri customer = Uri.parse(loaded(Screens.next()));
        assertEquals("/m/toKefu", customer.getPath());
        // The userId is the one the phone login returned; zone id 3 and zone name S3 come back as
        // serverId and serverName.
        assertEquals(String.valueOf(userId), customer.getQueryParameter("userId"));
        assertEquals("r1", customer.getQueryParameter("roleId"));
        assertEquals("Hero", customer.getQueryParameter("roleName"));
        assertEquals("3", customer.getQueryParameter("serverId"));
        assertEquals("S3", customer.getQueryParameter("serverName"));

        // The policy URL is built from the sdk.host system property and must load unchanged.
        String policy = System.getProperty("sdk.host") + "/m/home?msg=policy";
        EvdavanPlatform.getInstance().openPolicyOnWebView(game, policy);
        assertEquals(policy, loaded(Screens.next()));
    }

    private static void call(String function) {
        // Each call is made one second later on the clock than the last one, and passes no
        // listener.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction(function, null);
    }

    /** The forum screen the function opens: its title, and the subject of the first thread it lists. */
    private static String forumShown(String function) {
        call(function);
        Activity forum = Screens.next();
        // Both forum functions show the same title in lib_middle; only the listed threads tell
        // them apart.
        assertEquals("社区", Screens.text(forum, "lib_middle"));
        return firstThread(forum);
    }

    /**
     * Reads row 0 of lib_list_view, where each row is a Map whose text entry holds the subject;
     * the cast fails if a row is not a Map.
     */
    private static String firstThread(Activity forum) {
        ListView threads = Screens.view(forum, "lib_list_view");
        return (String) ((Map<?, ?>) threads.getItemAtPosition(0)).get("text");
    }

    /**
     * Returns the last URL the screen's lib_webview was asked to load, as the Robolectric shadow
     * records it.
     */
    private static String loaded(Activity page) {
        WebView webView = Screens.view(page, "lib_webview");
        return shadowOf(webView).getLastLoadedUrl();
    }
}
