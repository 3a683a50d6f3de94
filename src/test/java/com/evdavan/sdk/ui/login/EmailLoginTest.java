/*
 * Sets up an account with an e-mail by logging in by phone and binding the address through
 * ApiClient. It then logs out and sets the channel's loginType to 2 through reflection. The
 * forgotten-password path sends a code, takes a new password and logs in, followed by a logout and
 * a login with the e-mail and the new password. Last, CorePlatform.logout brings the e-mail screen
 * back.
 */
package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.brimemex.fatigue.Await;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKChannelBase;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.param.Param;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.server.UserApiEndpoints;
import testsupport.Login;
import testsupport.Screens;

/** Job: login type 2 opens the e-mail login; a forgotten password is reset by an e-mail code and logs in, then the e-mail and new password log in. */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {
    private static final String EMAIL = "player5@mail.com";

    @Test
    public void aForgottenPasswordIsResetByEmailCodeAndTheEmailLogsInWithIt() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Account account = Login.phone(game, "13800000005");
        ApiClient api = new ApiClient(game);
        api.sendAccountEmailCaptcha(account, EMAIL);
        // Binding needs the code sent by the call before, read by lastCode for the address; code 0
        // means the address was bound.
        assertEquals(0, api.bindEmail(account, EMAIL, UserApiEndpoints.lastCode(EMAIL)).getCode());
        game.OneSDKLogout();
        // mChannel is read from the OneSDK API object by reflection, so that its login config can
        // be changed in place.
        OneSDKChannelBase channel = ReflectionHelpers.getField(OneSDKManagerAPI.INSTANCE.getOneSDKAPI(), "mChannel");
        // The type is set after the logout, so the next Login.start calls open with it.
        channel.getLoginConfig().put("loginType", new Param("2"));

        // The messages are counted now, so that the wait below sees only the login that follows
        // the reset.
        int heard = UnityPlayer.messages().size();
        Activity email = Login.start(game);
        Screens.tap(email, "lib_forget_password");
        Activity forgot = Screens.next();
        Screens.type(forgot, "lib_account", EMAIL);
        Screens.tap(forgot, "lib_confirm");
        Activity code = Screens.next();
        Screens.type(code, "lib_auth_code_view", UserApiEndpoints.lastCode(EMAIL));
        // The password field appears only after the code is taken, so the test waits until find
        // returns it before typing.
        Await.until(() -> Screens.find(code, "lib_password") != null);
        Screens.type(code, "lib_password", "newpass1");
        Screens.tap(code, "lib_confirm");
        Await.until(() -> Login.loggedIn(heard));
        game.OneSDKLogout();

        // A second count is taken, because the first login's messages are already in the list.
        int again = UnityPlayer.messages().size();
        email = Login.start(game);
        Screens.type(email, "lib_email", EMAIL);
        Screens.type(email, "lib_password", "newpass1");
        Screens.tap(email, "lib_login_button");
        Await.until(() -> Login.loggedIn(again));

        // logged out as on an expired token, the login opens again on the e-mail screen
        CorePlatform.getInstance().logout(game);
        // The screen that opens after the logout holds lib_email, so login type 2 still applies.
        assertNotNull(Screens.find(Screens.next(), "lib_email"));
    }
}
