/*
 * Drives the account settings screens that startAccountManage opens after a phone login, through
 * the nickname, e-mail, phone and password changes, then the close-account page. Each step types
 * into views found by id name and taps buttons. Codes are read from UserApiEndpoints.lastCode for
 * the address just entered, and each step ends by checking a toast or a shown text. The phone
 * changes from 13800000021 to 13800000023 before the password steps, so setPassword reads its
 * codes for the new number.
 */
package com.evdavan.sdk.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.UserApiEndpoints;
import testsupport.Login;
import testsupport.OtherDevice;
import testsupport.Screens;

/** Account settings, opened as a game opens them after a login. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerFragmentTest {

    @Test
    public void settingsChangeNicknameEmailPhoneAndPassword() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Login.phone(game, "13800000021");
        // A second user, logged in through OtherDevice, supplies a nickname that is already taken,
        // for the duplicate-name check.
        String takenNick = OtherDevice.login("13800000022").get("nick").getAsString();
        EvdavanPlatform.getInstance().startAccountManage(game);
        Activity settings = Screens.next();

        Screens.tap(settings, "lib_rl_nickname");
        // A single space counts as empty and gives the empty-nickname toast; the taken nick gives
        // the already-used toast, and only Hero ends up shown.
        Screens.type(settings, "lib_nick", " ");
        Screens.tap(settings, "lib_confirm");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        Screens.type(settings, "lib_nick", takenNick);
        Screens.tap(settings, "lib_confirm");
        assertEquals("该昵称已被使用", ShadowToast.getTextOfLatestToast());
        Screens.type(settings, "lib_nick", "Hero");
        Screens.tap(settings, "lib_confirm");
        assertEquals("Hero", Screens.text(settings, "lib_nickname"));

        Screens.tap(settings, "lib_rl_email");
        Screens.type(settings, "lib_bind_account", "hero@example.com");
        Screens.tap(settings, "lib_confirm");
        Screens.type(settings, "lib_auth_code_view", UserApiEndpoints.lastCode("hero@example.com"));
        Screens.tap(settings, "lib_change_bind");
        assertEquals("her**@**.com", Screens.text(settings, "lib_email"));

        // Changing the phone takes two codes: first one sent to the old number, then the new
        // number and the code sent to it, each read by lastCode for its own number.
        Screens.tap(settings, "lib_rl_phone_number");
        Screens.tap(settings, "lib_change_bind");
        Screens.type(settings, "lib_auth_code_view", UserApiEndpoints.lastCode("13800000021"));
        Screens.type(settings, "lib_bind_account", "13800000023");
        Screens.tap(settings, "lib_confirm");
        Screens.type(settings, "lib_auth_code_view", UserApiEndpoints.lastCode("13800000023"));
        Screens.tap(settings, "lib_change_bind");
        // The phone is masked to its first three and last four digits, so 13800000023 shows as
        // 138****0023.
        assertEquals("138****0023", Screens.text(settings, "lib_phone_number"));

        // With no password yet the row reads set-password; after one is set and the screen is
        // reopened, it reads modify-password.
        assertEquals("设置密码", Screens.text(settings, "lib_set_or_modify_pwd"));
        Screens.tap(settings, "lib_rl_modify_pwd");
        setPassword("secret1");
        // The clock moves one second forward so that reopening settings does not fall at the same
        // clock time as the earlier open.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        EvdavanPlatform.getInstance().startAccountManage(game);
        settings = Screens.next();
        assertEquals("修改密码", Screens.text(settings, "lib_set_or_modify_pwd"));
        // setPassword drives this change as well, since both code screens take the code and the
        // password by the same view ids.
        EvdavanPlatform.getInstance().startChangePassword(game);
        setPassword("secret2");

        // This tap goes to the settings screen opened for the second time, which the variable now
        // holds.
        Screens.tap(settings, "lib_rl_close_account");
        Activity closeAccount = Screens.next();
        WebView page = Screens.view(closeAccount, "lib_webview");
        Account account = EvdavanPlatform.getInstance().getCurrentAccount(game);
        // The close-account page loads from the path under the sdk.host system property, with the
        // current account's token in its query.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(System.getProperty("sdk.host") + "/m/newApi/kefu/closeAccount?"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("token=" + account.getToken()));
    }

    /** On the code screen the app opened: the code sent to the phone, then the new password. */
    private static void setPassword(String password) {
        // Codes go to 13800000023, the number bound earlier in the test, so this helper works only
        // after the phone change.
        Activity code = Screens.next();
        Screens.type(code, "lib_auth_code_view", UserApiEndpoints.lastCode("13800000023"));
        Screens.type(code, "lib_password", password);
        Screens.tap(code, "lib_confirm");
        // Waiting for the screen to finish means the password was accepted before the caller moves
        // on.
        Await.until(code::isFinishing);
    }
}
