/*
 * Calls the Unity-facing methods of UnityPlayerActivity, one method group per test, each on a
 * freshly set-up activity with StandIn started and the main looper idled. Results are read through
 * Robolectric: the Unity messages UnityPlayer.messages() records, toasts, the latest dialog, log
 * lines and private fields read by reflection. The tests cover OneSDK init, the login-state
 * report, the toast and banned dialog, track events, the back-press exit, resume messages, the web
 * view bridge, the user term and compliance pages, and certify calls made without a login.
 */
package com.brimemex.unrulyheroesdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.brimemex.fatigue.Await;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.userterm.ui.WebViewDialog;
import com.evdavan.sdk.CorePlatform;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import testsupport.StandIn;

/** Unity's calls on the activity, each run from the start as the app runs it. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void start() {
        StandIn.start();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        // Idling before the clear drops the messages that setup's queued work sends, so each test
        // sees only its own.
        idle();
        UnityPlayer.messages().clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a back key-down and returns the dialog it raised; the cast fails if the latest dialog
     * is not an AlertDialog.
     */
    private static AlertDialog pressBack(UnityPlayerActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void oneSDKInitReportsSuccessToTheActivity() {
        activity.OneSDKInit();
        shadowOf(Looper.getMainLooper()).idle();
        // initDone is private to the activity, so reflection reads it.
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "initDone"));
        assertTrue(CorePlatform.getInstance().isInitialized());
        assertEquals(9, OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelId());
    }

    @Test
    public void isLoggedInSendsTheUserIdThenTheLoginFlag() {
        activity.IsLoggedIn();
        // With no login, the user id message has an empty argument and the flag is false, and the
        // id is always sent before the flag.
        assertEquals(Arrays.asList("SaveManager.SetUserId()", "SaveManager.SetIsLoggedIn(false)"), UnityPlayer.messages());
    }

    @Test
    public void toastAndBannedReasonDialogShowTheGivenText() {
        activity.ToastPopUp("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        activity.BannedReasonDialog("banned for cheating");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("banned for cheating", shadowOf(dialog).getMessage());
        assertEquals("确认", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Not cancelable, so back or an outside tap cannot dismiss it; only its button can.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void trackEventsLogTheSampleRole() {
        activity.TrackEventRoleCreate();
        activity.TrackEventRoleLogin();
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("OneSDKAnalytics");
        // Only the start of each line is checked, so whatever follows zoneId may vary.
        assertTrue(events.get(0).msg.startsWith("roleCreate roleId=R0010 roleName=SunWuKong lv=0 zoneId=0"));
        assertTrue(events.get(1).msg.startsWith("roleLogin roleId=R0010"));
    }

    @Test
    public void backAsksFirstAndExitReleasesThenFinishes() {
        AlertDialog dialog = pressBack(activity);
        assertEquals("退出游戏 ?", shadowOf(dialog).getMessage());
        // The negative button only dismisses. A second back press raises a new dialog whose
        // positive button finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        pressBack(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneSDKOnCreateCompletionStartsFatigueAndResumeTellsPhotoMode() {
        // The setup in @Before has already logged the fatigue start exactly once.
        assertEquals(1, logged("!!!! Fatigue Init start"));
        // A pause followed by a resume sends exactly one message, the orientation reset.
        controller.pause().resume();
        assertEquals(Arrays.asList("PhotoMode.HardResetDeviceOrientation()"), UnityPlayer.messages());
    }

    @Test
    public void pollWebViewMessageTakesWhatThePageHandsOver() throws Exception {
        // An empty queue gives null. The page thread pushes as a page would, and the loop polls
        // for up to 2 s (100 tries of 20 ms).
        assertNull(activity.pollWebViewMessage());
        Object bridge = ReflectionHelpers.getField(activity, "mJSInterface");
        Thread page = new Thread(() -> ReflectionHelpers.callInstanceMethod(bridge, "pushMessage",
                ReflectionHelpers.ClassParameter.from(String.class, "hi")));
        page.start();
        String message = null;
        for (int i = 0; i < 100 && message == null; i++) {
            Thread.sleep(20);
            message = activity.pollWebViewMessage();
        }
        assertEquals("hi", message);
    }

    @Test
    public void userTermIsAgreedAndComplianceOpensItsList() {
        activity.FatigueSDKOpenUserTerm();
        // The agreement is reported asynchronously, so the test waits for the first message.
        Await.until(() -> !UnityPlayer.messages().isEmpty());
        assertEquals(Arrays.asList("Game Mode Menu.hasAgreedUserAgreement()"), UnityPlayer.messages());
        activity.FatigueSDKOpenCompliance();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebViewDialog && dialog.isShowing());
        WebView page = dialog.findViewById(R.id.lib_tip_webview);
        // The list page's URL is built from the sdk.host system property.
        assertEquals(System.getProperty("sdk.host") + "/www/protocolList.html", shadowOf(page).getLastLoadedUrl());
        dialog.findViewById(R.id.lib_tip_webview_goback).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void certifyInfoAndIntentResultsAreLogged() {
        activity.FatigueSDKGetCertifyInfo("user1", 9);
        Await.until(() -> !ShadowLog.getLogsForTag("getCertifyInfo").isEmpty());
        // An unknown user gets status 0 and its message in a single log line.
        assertEquals("getCertifyInfo status=0 msg=用户未实名", ShadowLog.getLogsForTag("getCertifyInfo").get(0).msg);
        // channel 9 certifies through the evdavan channel, which asks for a login first
        activity.FatiguesSDKSetCertifyIntent("user1", 9, "one-token");
        // The not-logged-in toast is posted, so the looper must run before it can be read.
        idle();
        assertEquals(activity.getString(activity.getResources().getIdentifier("lib_toast_not_login", "string",
                activity.getPackageName())), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts only lines under the tag "ContentValues" whose text equals the message exactly;
     * FatigueLoginTest uses it too.
     */
    static int logged(String message) {
        return (int) ShadowLog.getLogsForTag("ContentValues").stream().filter(item -> item.msg.equals(message)).count();
    }
}
