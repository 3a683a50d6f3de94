package com.evdavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.brimemex.fatigue.Await;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.PayEndpoints;
import testsupport.Login;
import testsupport.Screens;

/** The channel's checks before paying: the OneSDK login's account, and an iOS-made account's purchase token. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPayChecksTest {

    @Test
    public void payNeedsTheOneSDKAccountAndCarriesThePurchaseTokenOfPlatform3() {
        PayEndpoints.setPayMode(3);
        PayFlow flow = new PayFlow();
        Account account = Login.phone(flow.game, "13800000026");

        // the evdavan SDK holds another account than the one OneSDK logged in
        Account other = new Account();
        other.setUserId(account.getUserId() + 1);
        CorePlatform.getInstance().setCurrentAccount(other);
        flow.pay(600);
        Await.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("系统检测到您的账号存在异常"));
        assertFalse(Login.started());

        // the account as a QR-code login scanned by the iOS app leaves it (platform 3)
        CorePlatform.getInstance().setCurrentAccount(account);
        ConfigManager.getInstance().setScanAppId(flow.game, 3);
        flow.pay(600);
        flow.payScreen();
        Await.until(() -> ((TextView) Screens.find(flow.screen.get(), "lib_pay_qr_code_tip1")).getText().length() > 0);
        assertEquals("gem60", PayManager.getInstance(flow.game).getGoodId());
        assertTrue(PayManager.getInstance(flow.game).getVerifySign(), PayManager.getInstance(flow.game).getVerifySign().matches("[0-9a-f]{32}"));
        assertTrue(flow.heard.isEmpty());
    }
}
