/*
 * Checks the gates in front of paying. Without a login, a OneSDK pay hears -1 at once, and the
 * evdavan SDK's own payment shows a no-account toast. Once the server demands a real name before
 * pay, a logged-in order starts the real-name form tagged with source "pay" instead of a cashier.
 * After that order the game hears nothing more.
 */
package com.evdavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.brimemex.fatigue.Await;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ui.account.RealNameFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.PayEndpoints;
import testsupport.Login;
import testsupport.Screens;

/** Before paying: a login (the OneSDK framework's and the evdavan SDK's own check), and a real name where the app asks one. */
@RunWith(RobolectricTestRunner.class)
public class RealNamePayTest {

    @Test
    public void payNeedsALoginAndOpensTheRealNameFormInsteadOfTheCashier() {
        PayFlow flow = new PayFlow();
        // Only init runs here, with no login, so both pay routes must reject.
        flow.game.OneSDKInit();
        Await.settle();
        flow.pay(600);
        // The rejection needs no waiting: heard already holds it when pay returns.
        assertEquals("[-1 not logged in]", flow.heard.toString());
        // Calls the evdavan SDK directly, bypassing the OneSDK framework, to reach its own login
        // check.
        EvdavanPlatform.getInstance().payment(flow.game, new EvdavanOrder(), code -> flow.heard.add("evdavan " + code));
        assertEquals("当前没有登录的账号", ShadowToast.getTextOfLatestToast());

        PayEndpoints.setRealNameBeforePay(true);
        Login.phone(flow.game, "13800000025");
        flow.pay(600);
        Activity form = Screens.next();
        assertEquals(RealNameFragment.class, form.getIntent().getSerializableExtra("fragmentClazz"));
        assertEquals("pay", form.getIntent().getStringExtra("source"));
        assertNotNull(Screens.find(form, "lib_real_name_authenticate_confirm_button"));
        Await.settle();
        // After settling, heard still holds only the first -1, because the real-name route reports
        // nothing to the game.
        assertEquals(1, flow.heard.size());
    }
}
