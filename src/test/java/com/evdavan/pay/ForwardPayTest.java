/*
 * Checks the forward-page mode toggled by name through onesdkCommonCallFunction. While the mode is
 * set, an order's pay screen loads /m/charge/forward. Once that order is paid, reloading the page
 * shows success and the game hears code 0. After the cancel function, the next order loads the
 * cashier path instead.
 */
package com.evdavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brimemex.fatigue.Await;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.PayEndpoints;
import testsupport.Login;

/** The forward-page mode that the game's channel function sets: the order page opens at once, and the mode cancelled. */
@RunWith(RobolectricTestRunner.class)
public class ForwardPayTest {

    @Test
    public void forwardPageModeOpensTheOrderPageUntilCancelled() {
        PayFlow flow = new PayFlow();
        Login.phone(flow.game, "13800000022");
        // The mode is set by function name with no arguments, and settling lets it take effect
        // before the order.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction("evdavan_setQRCodePayMode", null);
        Await.settle();

        String page = flow.payPage(300, "/m/charge/forward?");
        assertTrue(page, page.contains("金额 300") && page.contains("未支付"));
        PayEndpoints.setPaid(Long.parseLong(PayFlow.find(page, "订单 (\\d+)")));
        // Reopening the same pageUrl after the server marks the order paid returns the success
        // notice.
        assertTrue(flow.open(flow.pageUrl).contains("notice success"));
        flow.screen.get().onBackPressed();
        flow.close();
        assertTrue(flow.heard.toString(), flow.heard.get(0).startsWith("0 "));

        OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction("evdavan_cancelQRCodePayMode", null);
        Await.settle();
        flow.payPage(300, "/m/newCharge/dut/evdavan?");
        // The second order only opens its page, so heard still holds just the first order's
        // result.
        assertEquals(1, flow.heard.size());
    }
}
