/*
 * Drives a QR code login whose account is deactivated after the scan, so the login opens the
 * activation screen instead of finishing. A code the server refuses shows the invalid-code toast
 * and leaves the player logged out. Choosing another account from that screen then opens
 * ActivityStartAccount.
 */
package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.UserApiEndpoints;
import testsupport.Login;
import testsupport.Screens;
import testsupport.QrLogin;

@RunWith(RobolectricTestRunner.class)
public class GameActivationTest {
    @Test
    public void inactiveAccountIsAskedForACodeWhichTheServerRefuses() throws Exception {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        QrLogin.scan(QrLogin.open(game), "13800000011");
        // The account is deactivated between the scan and the poll that waits for the login to
        // start, so the login meets an inactive account.
        UserApiEndpoints.deactivate("13800000011");
        QrLogin.pollUntil(Login::started);
        Activity activation = Screens.next();

        Screens.type(activation, "lib_input_activation_num", "ABCD-1234");
        Screens.tap(activation, "lib_submit");
        Await.until(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Login.loggedIn(0));

        Screens.tap(activation, "lib_change_other_account");
        assertTrue(Screens.next() instanceof ActivityStartAccount);
    }
}
