/*
 * Walks pay mode 0 through PayFlow. An order opens a cashier page, and backing out with the
 * dialog's positive button logs a successful order on the channel. A paid order's result link and
 * an unpaid one's both hand the URL to the app, reporting 0 and then 3 to the game. An order of
 * price 0 is refused with code 1 and a toast.
 */
package com.evdavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brimemex.fatigue.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.PayEndpoints;
import testsupport.Login;

/** Pay mode 0: the order is created and its cashier page opens; leaving, paying, failing and a refused order. */
@RunWith(RobolectricTestRunner.class)
public class CashierPayTest {

    @Test
    public void cashierPageReportsUnpaidPaidFailedAndRefused() {
        PayFlow flow = new PayFlow();
        Login.phone(flow.game, "13800000021");

        String page = flow.payPage(600, "/m/newCharge/dut/evdavan?");
        assertTrue(page, page.contains("金额 600") && page.contains("未支付"));
        // Back on the pay screen raises a dialog, and its positive button is what makes the screen
        // finish, which close() asserts.
        flow.screen.get().onBackPressed();
        PayFlow.tapDialog("positiveButton");
        flow.close();
        // Leaving adds nothing to heard, because this result shows only in the channel log, so
        // heard's first entry comes from the loop below.
        assertEquals("下单成功", PayFlow.lastChannelLog());

        for (boolean paid : new boolean[] {true, false}) {
            page = flow.payPage(600, "/m/newCharge/dut/evdavan?");
            if (paid) {
                // Only the paid pass marks the order paid on the server, using the order number
                // taken from the page.
                PayEndpoints.setPaid(Long.parseLong(PayFlow.find(page, "订单 (\\d+)")));
            }
            // The result link yields no page: the WebView hands that URL to the app, and the
            // screen then finishes.
            assertEquals(null, flow.open(PayFlow.find(page, "href=\"(/m/newCharge/order/result[^\"]*)\"")));
            flow.close();
        }
        assertTrue(flow.heard.get(0), flow.heard.get(0).startsWith("0 "));
        assertEquals("3 PLATFORM_ORDER_PAY_FAIL", flow.heard.get(1));

        // The refusal comes without any pay screen, so the test only waits for the third heard
        // entry.
        flow.pay(0);
        Await.until(() -> flow.heard.size() == 3);
        assertEquals("1 PLATFORM_ORDER_FAIL", flow.heard.get(2));
        assertEquals("订单金额或订单号无效", ShadowToast.getTextOfLatestToast());
    }
}
