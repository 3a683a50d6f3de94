/*
 * With loginType set to 1 in the channel's login config, the game's login opens a web view that
 * loads the server's web login page for platform 3. Sending the page to the submit address logs in
 * an account of platform 3, and the screen then finishes.
 */
package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.brimemex.fatigue.Await;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKChannelBase;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.param.Param;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Login;
import testsupport.Screens;
import testsupport.StandIn;
import testsupport.WebPage;

@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {
    @Test
    public void loginTypeOneOpensTheWebLoginPageAndItsRedirectLogsIn() throws Exception {
        String host = StandIn.start().baseUrl();
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        game.OneSDKInit();
        // The channel is read by reflection from the private mChannel field after init, so that
        // its login config can be changed before the login.
        OneSDKChannelBase channel = ReflectionHelpers.getField(OneSDKManagerAPI.INSTANCE.getOneSDKAPI(), "mChannel");
        channel.getLoginConfig().put("loginType", new Param("1"));
        game.OneSDKLogin();
        Activity screen = Screens.next();
        WebView page = (WebView) Screens.find(screen, "lib_webview");
        // The test waits until a URL has been loaded before checking its prefix against the
        // server's base URL.
        Await.until(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(host + "/m/newThird/webLogin?platform=3&"));

        WebPage.go(page, "webLogin/submit?platform=3&name=alice");
        Await.until(() -> Login.loggedIn(0));
        assertEquals(3, EvdavanPlatform.getInstance().getCurrentAccount(game).getPlatform());
        Await.until(screen::isFinishing);
    }
}
