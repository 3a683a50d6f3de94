package com.evdavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.brimemex.fatigue.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.server.PayEndpoints;
import testsupport.Login;
import testsupport.Screens;

/** Pay mode 3: the QR pay screen shows the order's code, polls it through scanned and paid, and closes. */
@RunWith(RobolectricTestRunner.class)
public class QrPayTest {

    @Test
    public void qrPayScreenPollsUntilPaid() {
        PayEndpoints.setPayMode(3);
        PayFlow flow = new PayFlow();
        Login.phone(flow.game, "13800000023");

        flow.pay(1200);
        flow.payScreen();
        Await.until(() -> ((TextView) Screens.find(flow.screen.get(), "lib_pay_qr_code_tip1")).getText().toString().contains("13800000023"));
        poll();
        // the player's phone opens the code's page (the first order of this run), which the server counts as scanned
        PayFlow.fetch(System.getProperty("sdk.host") + "/m/newCharge/qrPay/page?orderId=100001");
        poll();
        assertTrue(Screens.find(flow.screen.get(), "lib_pay_qr_code_scanned_layout") != null);
        PayEndpoints.setPaid(100001);
        poll();
        poll();
        flow.close();
        assertEquals("下单成功", PayFlow.lastChannelLog());
    }

    private static void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Await.settle();
    }
}
