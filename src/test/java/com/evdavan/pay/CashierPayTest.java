package com.evdavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.pay.ui.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.PayEndpoints;
import testsupport.Login;

/** Pay mode 0: the order is created and its cashier page opens; leaving, paying, failing and a refused order. */
@RunWith(RobolectricTestRunner.class)
public class CashierPayTest {

    @Test
    public void cashierPageReportsUnpaidPaidFailedAndRefused() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Login.phone(game, "13800000021");
        PayFlow flow = new PayFlow();

        flow.pay(600);
        ActivityController<PayActivity> screen = PayFlow.payScreen();
        WebView web = PayFlow.webView(screen);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/m/newCharge/dut/evdavan?"));
        String page = PayFlow.open(web, url);
        assertTrue(page, page.contains("金额 600") && page.contains("未支付"));
        screen.get().onBackPressed();
        PayFlow.tapDialog("positiveButton");
        PayFlow.close(screen);
        assertEquals("下单成功", PayFlow.lastChannelLog());

        for (boolean paid : new boolean[] {true, false}) {
            flow.pay(600);
            screen = PayFlow.payScreen();
            web = PayFlow.webView(screen);
            page = PayFlow.open(web, shadowOf(web).getLastLoadedUrl());
            if (paid) {
                PayEndpoints.setPaid(Long.parseLong(PayFlow.find(page, "订单 (\\d+)")));
            }
            assertEquals(null, PayFlow.open(web, PayFlow.find(page, "href=\"(/m/newCharge/order/result[^\"]*)\"")));
            PayFlow.close(screen);
        }
        assertTrue(flow.heard.get(0), flow.heard.get(0).startsWith("0 "));
        assertEquals("3 PLATFORM_ORDER_PAY_FAIL", flow.heard.get(1));

        flow.pay(0);
        Await.until(() -> flow.heard.size() == 3);
        assertEquals("1 PLATFORM_ORDER_FAIL", flow.heard.get(2));
        assertEquals("订单金额或订单号无效", ShadowToast.getTextOfLatestToast());
    }
}
