package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.api.ApiClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.UserApiEndpoints;
import testsupport.Login;

/** Job: a registered number logs in with its password, or with an SMS code from the password screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    private static final String NUMBER = "13800000002";

    @Test
    public void aRegisteredNumberLogsInWithItsPasswordAndWithTheSmsButton() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertEquals(0, new ApiClient(game).changePassword(Login.phone(game, NUMBER), "secret12").getCode());
        game.OneSDKLogout();

        int heard = UnityPlayer.messages().size();
        Activity screen = passwordScreen(game);
        Login.type(screen, "lib_password", "wrong12");
        Login.click(screen, "lib_login_button");
        Await.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        Login.type(screen, "lib_password", "secret12");
        Login.click(screen, "lib_login_button");
        Await.until(() -> Login.loggedIn(heard));
        game.OneSDKLogout();

        int again = UnityPlayer.messages().size();
        Login.click(passwordScreen(game), "lib_sms_login_button");
        Login.type(Login.next(), "lib_auth_code_view", UserApiEndpoints.lastCode(NUMBER));
        Await.until(() -> Login.loggedIn(again));
        // it has a password, so it is not asked to set one
        assertFalse(Login.started());
    }

    /** The stored account shows first: another way, the number, and its password screen. */
    private static Activity passwordScreen(UnityPlayerActivity game) {
        Activity screen = Login.start(game);
        Login.click(screen, "lib_other_login_method_guide_layout");
        Login.type(screen, "lib_account", NUMBER);
        Login.click(screen, "lib_next");
        Await.until(() -> Login.find(screen, "lib_sms_login_button") != null);
        return screen;
    }
}
