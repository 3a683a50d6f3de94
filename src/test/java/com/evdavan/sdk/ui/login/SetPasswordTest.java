/*
 * After the SMS login of a new number, the next screen asks for a password. A three-letter
 * password is refused with the 6-16 character toast and does not log in. An eight-character one
 * logs in and marks the current account as having a password.
 */
package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.UserApiEndpoints;
import testsupport.Login;
import testsupport.Screens;

/** Job: setting a password after the SMS login of a new number (skipping it is in PhoneLoginTest). */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordTest {
    @Test
    public void aTooShortPasswordIsRefusedAndAValidOneIsSetAndLogsIn() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The message count is taken before the login starts and is handed to Login.loggedIn in
        // both checks below.
        int heard = UnityPlayer.messages().size();
        // The code typed is the one the server recorded for this number.
        Screens.type(Login.codeScreen(Login.start(game), "13800000006"), "lib_auth_code_view", UserApiEndpoints.lastCode("13800000006"));
        Activity setPassword = Screens.next();

        Screens.type(setPassword, "lib_password", "abc");
        Screens.tap(setPassword, "lib_confirm");
        assertEquals("密码需为6-16个字符", ShadowToast.getTextOfLatestToast());
        assertFalse(Login.loggedIn(heard));

        Screens.type(setPassword, "lib_password", "secret12");
        Screens.tap(setPassword, "lib_confirm");
        Await.until(() -> Login.loggedIn(heard));
        assertTrue(EvdavanPlatform.getInstance().getCurrentAccount(game).isHasPwd());
    }
}
