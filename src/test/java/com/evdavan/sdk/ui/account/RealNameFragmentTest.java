/*
 * Opens the real-name form three ways after a phone login: identification with false, the row on
 * the account home screen, and identification with true. It shows that back closes the form when
 * the flag is false but not when it is true. It also shows that an invalid ID number is refused
 * with a toast, that a valid one finishes the form, and that the listeners receive state 1 and
 * finished.
 */
package com.evdavan.sdk.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testsupport.Login;
import testsupport.Screens;

/** The real-name form, from the account centre and from the game's identification calls. */
@RunWith(RobolectricTestRunner.class)
public class RealNameFragmentTest {

    @Test
    public void badIdRefusedGoodIdSavedListenersTold() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Login.phone(game, "13800000031");
        final List<String> heard = new ArrayList<>();

        // The cast selects the state-listener overload of identification; the second
        // identification call casts to the other listener type.
        EvdavanPlatform.getInstance().identification(game, false, (EvdavanPlatform.OnIdentificationStateListener) code -> heard.add("state " + code));
        Activity form = Screens.next();
        Screens.back(form);
        assertTrue(form.isFinishing());

        OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction("evdavan_startAccountHome", null);
        Activity home = Screens.next();
        Screens.tap(home, "lib_rl_real_name");
        // This number is refused with the invalid-identity toast; it differs in a single digit
        // from the number accepted below.
        fill(home, "110101199013077777");
        assertEquals("身份信息无效，请检查姓名和证件号码", ShadowToast.getTextOfLatestToast());

        EvdavanPlatform.getInstance().identification(game, true, (EvdavanPlatform.OnIdentificationListener) () -> heard.add("finished"));
        form = Screens.next();
        Screens.back(form);
        // With true, back leaves the form open, so the form has to be filled before it closes.
        assertFalse(form.isFinishing());
        fill(form, "110101199003077777");
        Await.until(form::isFinishing);
        // "state 1" can only come from the listener of the first call, although its form was
        // closed with back, and "finished" from the second.
        assertEquals("[state 1, finished]", heard.toString());
        assertTrue(EvdavanPlatform.getInstance().isHasIdentification(game));
    }

    /**
     * Types the fixed name and the given ID number, then taps confirm; it serves the home screen
     * and the standalone form alike, because both use these view ids.
     */
    private static void fill(Activity screen, String idNumber) {
        Screens.type(screen, "lib_real_name_input_edit_text", "张三");
        Screens.type(screen, "lib_ID_number_input_edit_text", idNumber);
        Screens.tap(screen, "lib_real_name_authenticate_confirm_button");
    }
}
