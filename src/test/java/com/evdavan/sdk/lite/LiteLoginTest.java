/*
 * Walks one user through EvdavanPlatformLite's login calls in order: an SMS code login that ends
 * on a set-password screen, a password login, a token login with the stored last account, and a
 * Weixin login. It then updates the nickname and avatar and removes the account from history. Each
 * login goes through the private login helper, which clears the shared heard list and passes
 * heard::add as the state listener. Every wait therefore reads only the states of the current
 * login. The code send and the profile updates add their own strings to the same list.
 */
package com.evdavan.sdk.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.EvdavanPlatformLite;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.CaptchaType;
import com.evdavan.sdk.common.ThirdPlatform;
import com.evdavan.sdk.lite.params.AuthCodeLoginParams;
import com.evdavan.sdk.lite.params.LoginParams;
import com.evdavan.sdk.lite.params.PasswordLoginParams;
import com.evdavan.sdk.lite.params.ThirdLoginParams;
import com.evdavan.sdk.lite.params.TokenLoginParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.server.UserApiEndpoints;
import testsupport.Screens;
import testsupport.StandIn;

/** Job: a game's own login screens on EvdavanPlatformLite, after the app's init; login states come to its listener. */
@RunWith(RobolectricTestRunner.class)
public class LiteLoginTest {
    /**
     * One phone number serves every step, so the code login, the password, the stored account and
     * the history all refer to the same user.
     */
    private static final String NUMBER = "13800000012";
    /**
     * Collects what the listeners report: Integer login states from login calls, and strings from
     * the code send and the profile updates; each login call clears it.
     */
    private final List<Object> heard = new ArrayList<>();
    private final EvdavanPlatformLite lite = EvdavanPlatformLite.getInstance();
    private UnityPlayerActivity game;

    @Test
    public void codePasswordTokenAndThirdPartyLoginsAndTheStoredAccount() throws IOException {
        StandIn.start();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        game.OneSDKInit();
        lite.updateConfigs(game);
        // updateConfigs fills the country list later, so the wait polls until getCountryCodeList
        // is no longer null; entry 1 must then carry 852.
        Await.until(() -> lite.getCountryCodeList(game) != null);
        assertEquals("852", lite.getCountryCodeList(game).get(1).getCode());

        lite.sendAuthCode(game, "1", NUMBER, CaptchaType.SMS, new OnSendCaptchaStateListener() {
            @Override
            public void onSuccess() {
                heard.add("sent");
            }

            @Override
            public void onFail(int code, String message) {
                heard.add(message);
            }
        });
        // The code is read from UserApiEndpoints only after the send reported success, since
        // lastCode looks up the code for that number.
        Await.until(() -> heard.contains("sent"));
        AuthCodeLoginParams byCode = new AuthCodeLoginParams();
        byCode.countryId = "1";
        byCode.accountName = NUMBER;
        byCode.authCode = UserApiEndpoints.lastCode(NUMBER);
        login(byCode);
        // a new number may set a password first
        Activity setPassword = Screens.next();
        Screens.type(setPassword, "lib_password", "secret12");
        Screens.tap(setPassword, "lib_confirm");
        // State 1 on heard is what each login step here waits for before the next one starts.
        Await.until(() -> heard.contains(1));

        PasswordLoginParams byPassword = new PasswordLoginParams();
        byPassword.userName = NUMBER;
        byPassword.password = "secret12";
        login(byPassword);
        Await.until(() -> heard.contains(1));

        // The last login account stays readable after logoutAccount, and the token login then
        // passes it back as its account.
        EvdavanPlatform.getInstance().logoutAccount(game);
        assertEquals(NUMBER, lite.getLastLoginAccount(game).getPhone());
        TokenLoginParams byToken = new TokenLoginParams();
        byToken.account = lite.getLastLoginAccount(game);
        login(byToken);
        Await.until(() -> heard.contains(1));

        ThirdLoginParams byWeixin = new ThirdLoginParams();
        byWeixin.thirdPlatform = ThirdPlatform.WEIXIN;
        login(byWeixin);
        // The toast is read straight after login returns, with no wait in between.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        File avatar = File.createTempFile("avatar", ".png");
        // The temp file holds only the four-byte start of a PNG signature, which is the content
        // the avatar update is given.
        Files.write(avatar.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // Each update reports a code through its lambda as "nick <code>" or "avatar <code>"; the
        // wait needs code 0 from both before the nickname is read back.
        lite.updateNickName(game, "悟空", false, code -> heard.add("nick " + code));
        lite.updateAvatarImg(game, avatar.getPath(), false, code -> heard.add("avatar " + code));
        Await.until(() -> heard.contains("nick 0") && heard.contains("avatar 0"));
        Account current = EvdavanPlatform.getInstance().getCurrentAccount(game);
        assertEquals("悟空", current.getNick());

        // The history has a single entry, because the code, password and token logins all used the
        // same number.
        assertEquals(1, lite.getAccountHistory(game).size());
        // removeAccount returns true and empties the history; the state check below reads heard,
        // which the last login call cleared before registering its listener.
        assertTrue(lite.removeAccount(game, current));
        assertTrue(lite.getAccountHistory(game).isEmpty());
        // it was the current account: it is logged out
        assertTrue(heard.contains(5));
    }

    /**
     * Clears heard so that later waits see only this login's states, then builds the action with
     * the given params and heard::add as its listener.
     */
    private void login(LoginParams params) {
        heard.clear();
        lite.login(game, new EvdavanLoginActionLite.Builder().setLoginParams(params).setOnLiteLoginStateListener(heard::add).build());
    }
}
