/*
 * Checks the phone functions reached through onesdkCommonCallFunction after a login started from
 * the QQ entry: binding a phone, verifying it and changing it. Every call goes through call, which
 * advances the clock and passes a listener that records "code data" in heard. The final assertion
 * checks all four answers in order.
 */
package com.evdavan.sdk.ui.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.UserApiEndpoints;
import testsupport.Login;
import testsupport.Screens;

/** The channel's phone functions: the code screens they open, and their result back to the function's listener. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneFragmentTest {
    /**
     * Records the listener answers in order as "code data" strings; it is filled across all calls
     * and checked once at the end.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void bindVerifyAndChangePhoneAnswerTheListener() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Screens.tapText(Login.start(game), "QQ");
        Await.until(() -> Login.loggedIn(0));

        call("evdavan_startBindOrChangeBindPhone");
        Activity bind = Screens.next();
        Screens.type(bind, "lib_bind_account", "13800000041");
        Screens.tap(bind, "lib_confirm");
        Screens.type(bind, "lib_auth_code_view", UserApiEndpoints.lastCode("13800000041"));
        // The bind screen finishes once the code is typed, with no confirm tap after it; its
        // answer is 0 with the bound number.
        Await.until(bind::isFinishing);

        call("evdavan_verifyPhoneState");
        // The first verify screen is closed with back, which answers -1 with the
        // phone-check-failed message; the second is completed with a code and answers 0 with the
        // number.
        Screens.back(Screens.next());
        call("evdavan_verifyPhoneState");
        Activity verify = Screens.next();
        Screens.type(verify, "lib_auth_code_view", UserApiEndpoints.lastCode("13800000041"));
        Await.until(verify::isFinishing);

        call("evdavan_startBindOrChangeBindPhone");
        Activity change = Screens.next();
        // With a phone already bound, the same function leads to a change: a code to the old
        // number first, then the new number and its code, answered with 0 and 13800000042.
        Screens.tap(change, "lib_change_bind");
        Screens.type(change, "lib_auth_code_view", UserApiEndpoints.lastCode("13800000041"));
        Screens.type(change, "lib_bind_account", "13800000042");
        Screens.tap(change, "lib_confirm");
        Screens.type(change, "lib_auth_code_view", UserApiEndpoints.lastCode("13800000042"));
        Await.until(change::isFinishing);
        assertEquals("[0 13800000041, -1 手机验证失败, 0 13800000041, 0 13800000042]", heard.toString());
    }

    /** The game calls the function a while after the last one, with its listener. */
    private void call(String function) {
        // One second is added before each call, so no two calls share a clock time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Each call gets its own listener, but all of them write to the same heard list.
        IOneSDKListener listener = (code, data) -> heard.add(code + " " + data);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction(function, null, listener);
    }
}
