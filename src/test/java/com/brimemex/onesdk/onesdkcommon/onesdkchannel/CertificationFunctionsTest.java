/*
 * Checks channel 9's real-name flow as the game's fatigue calls use it. After a phone login, the
 * certify info logs status 0. evdavan_identification and the certify intent each open a real-name
 * screen, and only the intent's one is forced. Submitting the forced form logs code 0 and leaves
 * the account identified and adult, and the certify info then logs status 1. Log lines are found
 * by text among everything Robolectric captured.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import static com.brimemex.onesdk.onesdkcommon.onesdkchannel.ChannelFunctionsTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brimemex.fatigue.Await;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testsupport.Login;
import testsupport.Screens;

/** The real name as the fatigue SDK asks channel 9 for it, and as evdavan_identification opens its form. */
@RunWith(RobolectricTestRunner.class)
public class CertificationFunctionsTest {

    @Test
    public void fatigueSdkReadsAndForcesTheRealNameThroughTheChannel() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Login.phone(game, "13800000022");
        String oneSdkUser = OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetUserId();
        game.FatigueSDKGetCertifyInfo(oneSdkUser, 9);
        Await.until(() -> logged("getCertifyInfo status=0"));

        // evdavan_identification opens the form; the fatigue SDK's intent opens it forced
        answer("evdavan_identification");
        game.FatiguesSDKSetCertifyIntent(oneSdkUser, 9, "");
        // The first screen taken is the one evdavan_identification opened and the second is the
        // intent's; the force extra tells them apart.
        Activity asked = Screens.next();
        Activity forced = Screens.next();
        assertFalse(asked.getIntent().getBooleanExtra("extra_wether_force_realname", true));
        assertTrue(forced.getIntent().getBooleanExtra("extra_wether_force_realname", false));
        Screens.type(forced, "lib_real_name_input_edit_text", "张三");
        Screens.type(forced, "lib_ID_number_input_edit_text", "110101199003074514");
        Screens.tap(forced, "lib_real_name_authenticate_confirm_button");
        Await.until(() -> logged("setCertifyIntent code=0"));
        // The list still holds the evdavan_identification call's answers: one code 0 with empty
        // data.
        assertEquals("[0 ]", ChannelFunctionsTest.answers().toString());
        assertTrue(EvdavanPlatform.getInstance().isHasIdentification(game));
        assertEquals("0 true", answer("evdavan_isAdult"));

        game.FatigueSDKGetCertifyInfo(oneSdkUser, 9);
        Await.until(() -> logged("getCertifyInfo status=1"));
    }

    /**
     * Matches a captured line of any tag whose message contains the text anywhere.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }
}
