package com.evdavan.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.brimemex.fatigue.Await;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.pay.ui.PayActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import testsupport.Login;
import testsupport.Screens;
import testsupport.WebPage;

/** The game's orders through the OneSDK framework, and the pay page's side as a WebView would play it. */
final class PayFlow {
    /** The game, started as its host starts it. */
    final UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    /** What the game's pay callback heard: "code data". */
    final List<String> heard = new ArrayList<>();
    /** The pay screen the last order opened, the WebView of its page and the address it was told to load. */
    ActivityController<PayActivity> screen;
    WebView web;
    String pageUrl;
    private int orders;

    /** The game pays that amount through the OneSDK framework (a second after the last tap, which the SDK ignores). */
    void pay(int price) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkPay(new OneSDKOrderParams("G" + ++orders, price, 1, "R1", "gem60",
                "60 gems", "60 gems for the role", 1, ""), (code, data) -> heard.add(code + " " + data));
    }

    /** Pays, waits for the pay screen, checks the address its page loads, and opens it: the page. */
    String payPage(int price, String path) {
        pay(price);
        payScreen();
        web = (WebView) Screens.find(screen.get(), "lib_pay_webview");
        pageUrl = shadowOf(web).getLastLoadedUrl();
        assertTrue(pageUrl, pageUrl.contains(path));
        return open(pageUrl);
    }

    /** Waits for the pay screen the order opens, and sets it up. */
    void payScreen() {
        Await.until(Login::started);
        screen = Robolectric.buildActivity(PayActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** Ends the pay screen, which has finished, as the system does. */
    void close() {
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        Await.settle();
    }

    /** What the channel logged last (a pay result of 0 is only logged). */
    static String lastChannelLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("OneSDKChannel");
        return logs.get(logs.size() - 1).msg;
    }

    /** Taps the button of that id name on the dialog shown last. */
    static void tapDialog(String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName())).performClick();
        Await.settle();
    }

    /** The WebView's way to a page: the page, or null where the app takes the URL (redirects are followed alike). */
    String open(String url) {
        try {
            String page = WebPage.go(web, URI.create(System.getProperty("sdk.host")).resolve(url).toString());
            if (page == null) {
                Await.settle();
                return null;
            }
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            bridge("readEvdavanPayState", find(page, "<section class=\"([^\"]*)\""));
            return page;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a method of the page's bridge window.pay as the page's script does. */
    void bridge(String method, String... args) {
        Object pay = shadowOf(web).getJavascriptInterface("pay");
        try {
            Method m = Arrays.stream(pay.getClass().getMethods()).filter(x -> x.getName().equals(method)).findFirst().get();
            m.setAccessible(true);
            m.invoke(pay, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Await.settle();
    }

    /** Opens the page at that URL, as the player's phone does. */
    static void fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first match's group 1 in a page. */
    static String find(String page, String regex) {
        Matcher m = Pattern.compile(regex).matcher(page);
        return m.find() ? m.group(1) : null;
    }
}
