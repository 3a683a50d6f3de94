/*
 * Exercises the cashier page's JavaScript bridge "pay" and WeChat H5 pay through PayFlow. The
 * Alipay and WeChat plugin calls, given parameters taken from the page, end in an error toast. The
 * plugin status check toasts and loads a javascript cancel URL. The H5 link starts a weixin
 * activity, and on return a dialog confirm finishes the screen only once the order is paid. The
 * token-invalid callback finishes the screen and logs the OneSDK framework out.
 */
package com.evdavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.PayEndpoints;
import testsupport.Login;

/** The cashier page's bridge window.pay and WeChat's H5 pay, as the page drives them. */
@RunWith(RobolectricTestRunner.class)
public class PayPageBridgeTest {

    @Test
    public void bridgeRefusesUnsignedParamsReportsH5PayAndLogsOutOnInvalidToken() {
        PayFlow flow = new PayFlow();
        Login.phone(flow.game, "13800000024");
        String page = flow.payPage(600, "/m/newCharge/dut/evdavan?");

        // Alipay and WeChat take only parameters signed with the maker's key, which the stand-in does not have
        flow.bridge("callAlipayPlugin", PayFlow.find(page, "callAlipayPlugin\\('([^']*)'"));
        assertEquals("支付遇到问题，请稍后重试", ShadowToast.getTextOfLatestToast());
        flow.bridge("checkWXPayPluginStatus");
        assertEquals("请安装最新版本的微信", ShadowToast.getTextOfLatestToast());
        // After the failed status check, the bridge loads a javascript: URL into the same WebView
        // to call the page's cancelWxPay.
        assertEquals("javascript:cancelWxPay()", shadowOf(flow.web).getLastLoadedUrl());
        // The count is taken first so the next check proves this call showed a toast of its own
        // rather than leaving the earlier one as latest.
        int toasts = ShadowToast.shownToastCount();
        flow.bridge("callWeiXinPayPlugin", PayFlow.find(page, "callWeiXinPayPlugin\\('([^']*)'"));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("支付遇到问题，请稍后重试", ShadowToast.getTextOfLatestToast());

        // WeChat's H5 pay sends the player to WeChat's app; back in the game, the order's report answers
        String h5 = PayFlow.find(page, "href=\"(/m/newCharge/wxH5[^\"]*)\"");
        for (boolean paid : new boolean[] {false, true}) {
            if (paid) {
                PayEndpoints.setPaid(Long.parseLong(PayFlow.find(page, "订单 (\\d+)")));
            }
            // The wxH5 link never yields a page: open returns null because the app takes the URL
            // and starts an activity for it.
            assertEquals(null, flow.open(h5));
            Intent weixin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(weixin.getDataString(), weixin.getDataString().startsWith("weixin://wap/pay?"));
            // Back from WeChat, the dialog's positive button checks the order, and only the paid
            // pass finishes the screen.
            PayFlow.tapDialog("positiveButton");
            assertEquals(paid, flow.screen.get().isFinishing());
            if (!paid) {
                assertEquals("订单尚未支付", ShadowToast.getTextOfLatestToast());
            }
        }
        // Only after the paid pass is the screen finishing, so close()'s assertion holds at this
        // point.
        flow.close();
        assertTrue(flow.heard.toString(), flow.heard.get(0).startsWith("0 "));

        flow.payPage(600, "/m/newCharge/dut/evdavan?");
        flow.bridge("callbackOnTokenInvalid");
        assertTrue(flow.screen.get().isFinishing());
        // Besides finishing the screen, the token-invalid callback leaves the OneSDK framework
        // with no login.
        assertFalse(OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkIsHasLogin());
    }
}
