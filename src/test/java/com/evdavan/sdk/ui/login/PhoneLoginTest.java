/*
 * Logs a new number in through the SMS code screen, using the code the server recorded for that
 * number. A different six-digit code is typed first; it must give the wrong-code toast without
 * starting the login. The real code then opens the set-password screen, where skipping finishes
 * the login with the reminder toast and makes the number the current account.
 */
package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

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

/** Job: phone login of a new number with the SMS code the server sends. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    @Test
    public void aWrongCodeIsRefusedAndTheSentCodeLogsTheNewNumberIn() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        int heard = UnityPlayer.messages().size();
        Activity code = Login.codeScreen(Login.start(game), "13800000001");
        String sent = UserApiEndpoints.lastCode("13800000001");
        assertNotNull(sent);

        // The wrong code is chosen so it can never equal the sent one: if 000000 was sent, 111111
        // is typed, otherwise 000000.
        Screens.type(code, "lib_auth_code_view", sent.equals("000000") ? "111111" : "000000");
        Await.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Login.started());

        Screens.type(code, "lib_auth_code_view", sent);
        // a new account has no password: it may set one or skip
        Screens.tap(Screens.next(), "lib_skip");
        Await.until(() -> Login.loggedIn(heard));
        assertEquals("登录成功，可稍后在账号设置中设置密码", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000001", EvdavanPlatform.getInstance().getCurrentAccount(game).getPhone());
    }
}
