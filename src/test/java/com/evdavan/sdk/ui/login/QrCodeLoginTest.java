/*
 * Opens the QR code login and has the code scanned for a number with platform 3, then polls until
 * the game hears the login. The screen's tips must contain the game's package name. After a logout
 * and cancelling the simulator login through the channel's common function, an ordinary phone
 * login reports platform 1.
 */
package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Login;
import testsupport.Screens;
import testsupport.QrLogin;

@RunWith(RobolectricTestRunner.class)
public class QrCodeLoginTest {
    @Test
    public void simulatorShowsTheCodeAndLogsInOnceItIsScannedUntilItsAccountLogsOut() throws Exception {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Activity screen = QrLogin.open(game);
        // The third argument, 3, is the platform that getQRCodeAccountPlatform reports once this
        // login completes.
        QrLogin.scan(screen, "13800000008", 3);
        assertTrue(((TextView) Screens.find(screen, "lib_login_game_tips")).getText().toString().contains(game.getPackageName()));

        QrLogin.pollUntil(() -> Login.loggedIn(0));
        assertEquals("13800000008", EvdavanPlatform.getInstance().getCurrentAccount(game).getPhone());
        assertEquals(3, EvdavanPlatform.getInstance().getQRCodeAccountPlatform(game));

        // the platform of the QR login ends with it: the next ordinary login is on Android
        game.OneSDKLogout();
        // The simulator login is cancelled through the channel's common function before the phone
        // login, whose platform is then checked.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction("evdavan_cancelSimulatorLogin", null);
        Login.phone(game, "13800000009");
        assertEquals(1, EvdavanPlatform.getInstance().getQRCodeAccountPlatform(game));
    }
}
