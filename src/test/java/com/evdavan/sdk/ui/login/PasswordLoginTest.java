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
import testsupport.Screens;

/** Job: a registered number logs in with its password, also after the screen turns, or with an SMS code from the password screen. */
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
        Screens.type(screen, "lib_password", "wrong12");
        Screens.tap(screen, "lib_login_button");
        Await.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        Screens.type(screen, "lib_password", "secret12");
        // a turned screen keeps the number itself, not the masked one that it shows
        screen.onConfigurationChanged(screen.getResources().getConfiguration());
        Screens.tap(screen, "lib_login_button");
        Await.until(() -> Login.loggedIn(heard));
        game.OneSDKLogout();

        int again = UnityPlayer.messages().size();
        Screens.tap(passwordScreen(game), "lib_sms_login_button");
        Screens.type(Screens.next(), "lib_auth_code_view", UserApiEndpoints.lastCode(NUMBER));
        Await.until(() -> Login.loggedIn(again));
        // it has a password, so it is not asked to set one
        assertFalse(Login.started());
    }

    /** The stored account shows first: another way, the number, and its password screen. */
    private static Activity passwordScreen(UnityPlayerActivity game) {
        Activity screen = Login.start(game);
        Screens.tap(screen, "lib_other_login_method_guide_layout");
        Screens.type(screen, "lib_account", NUMBER);
        Screens.tap(screen, "lib_next");
        Await.until(() -> Screens.find(screen, "lib_sms_login_button") != null);
        return screen;
    }
}
