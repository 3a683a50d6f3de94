/*
 * After a phone login and a role submit, pays through the cashier and marks that order paid on
 * PayEndpoints, so the account counts as a key account. It then checks the answer of
 * funLoadBigRState, opens the key-account service page, and sends an ajax message through the
 * page's evdavanCallNative interface. The last check is the javascript callback the app evaluates
 * with the server's reply.
 */
package com.evdavan.sdk.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.PayEndpoints;
import testsupport.Login;
import testsupport.Screens;

/** A key account's (BigR) state and service page, whose script asks the server through the app. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeFragmentTest {

    @Test
    public void keyAccountStateServicePageAndItsAjaxCall() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Login.phone(game, "13800000071");
        OneSDKUserInfo role = new OneSDKUserInfo();
        role.setRoleId("r7");
        role.setRoleName("Hero");
        role.setZoneId(2);
        role.setZoneName("S2");
        // The role submitted here, r7, is the one the state answer and the service reply must
        // name.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkSubmitEnterServer(role, () -> { });
        // the player pays 1000 in the game, which makes a key account
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkPay(new OneSDKOrderParams("G1", 1000, 2, "r7", "vip", "VIP", "VIP", 1, ""),
                (code, data) -> { });
        WebView cashier = Screens.view(Screens.next(), "lib_pay_webview");
        // The cashier URL carries the orderId the app created, and that id is what gets marked
        // paid, ahead of the level 1 state checked below.
        PayEndpoints.setPaid(Long.parseLong(Uri.parse(shadowOf(cashier).getLastLoadedUrl()).getQueryParameter("orderId")));

        final List<String> heard = new ArrayList<>();
        OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction("funLoadBigRState", null,
                (code, data) -> heard.add(code + " " + data));
        // Screens.quiet() comes before the check because the listener is answered after the call
        // returns.
        Screens.quiet();
        assertEquals("[0 {\"level\":1,\"roleId\":\"r7\"}]", heard.toString());

        OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction("funShowBigRService", null);
        Activity service = Screens.next();
        WebView page = Screens.view(service, "lib_webview");
        String host = System.getProperty("sdk.host");
        assertEquals(host + "/m/newApi/kefu/keyAccount/page", shadowOf(page).getLastLoadedUrl());

        // The interface object is fetched by its registered name and cast to JsCallHandler, so
        // that postMessage can be called as the page's script would call it.
        JsCallHandler bridge = (JsCallHandler) shadowOf(page).getJavascriptInterface("evdavanCallNative");
        // The message is a JSON object with type ajax, the method, the query URL on the same host,
        // empty data, and callback, the name of the page function the reply is passed to.
        bridge.postMessage("{\"type\":\"ajax\",\"method\":\"POST\",\"url\":\"" + host + "/m/newApi/kefu/keyAccount/query\","
                + "\"data\":{},\"callback\":\"showState\"}");
        Screens.quiet();
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // The evaluated script is javascript:showState( followed by the reply JSON, with code 0,
        // message r7 and a data object holding status 1; the script is the failure message.
        assertTrue(script, script.startsWith("javascript:showState({\"code\":0,\"message\":\"r7\",\"data\":{"));
        assertTrue(script, script.contains("\"status\":1"));
    }
}
