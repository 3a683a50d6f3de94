/*
 * With the server requiring real names, a QR login opens the real-name screen. Pressing back there
 * shows the warning, and confirming the warning does not log in. Submitting a name and an ID
 * number lets the login finish.
 */
package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.UserApiEndpoints;
import testsupport.Login;
import testsupport.Screens;
import testsupport.QrLogin;

@RunWith(RobolectricTestRunner.class)
public class RealNameLoginTest {
    @Test
    public void loginAsksTheRealNameWarnsOnLeavingAndGoesOnOnceGiven() throws Exception {
        // Set before the game activity is built, so the requirement is already on when the login
        // runs.
        UserApiEndpoints.setRealNameRequired(true);
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        QrLogin.scan(QrLogin.open(game), "13800000010");
        QrLogin.pollUntil(Login::started);
        Activity realName = Screens.next();

        realName.onBackPressed();
        // The expected text is looked up by resource name, so the check holds whatever the
        // string's wording is.
        assertEquals(realName.getString(realName.getResources().getIdentifier("lib_enforce_realname_tips_before_login", "string",
                realName.getPackageName())), ((TextView) Screens.find(realName, "tipsWarnTextView")).getText().toString());
        Screens.tap(realName, "rightBtn");
        assertFalse(Login.loggedIn(0));

        Screens.type(realName, "lib_real_name_input_edit_text", "张三");
        Screens.type(realName, "lib_ID_number_input_edit_text", "110101199001011234");
        Screens.tap(realName, "lib_real_name_authenticate_confirm_button");
        Await.until(() -> Login.loggedIn(0));
    }
}
