/*
 * Logs an adult in by phone and stores the account's real name through the user API on
 * OtherDevice, then checks FatigueSDKLogin's messages to Unity. The first call sends the
 * logged-in, user id and login-flag messages, and a repeat call sends only the logged-in one. It
 * then checks that five minutes of looper time bring another "Fatigue Init done" log from the
 * heartbeat, and that ten minutes after FatigueSDKLogout bring none.
 */
package com.brimemex.unrulyheroesdemo;

import static com.brimemex.unrulyheroesdemo.UnityPlayerActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brimemex.fatigue.Await;
import com.evdavan.sdk.bean.Account;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Login;
import testsupport.OtherDevice;

/** FatigueSDKLogin after a OneSDK login of an adult whose real name the user API keeps. */
@RunWith(RobolectricTestRunner.class)
public class FatigueLoginTest {

    @Test
    public void fatigueLoginReportsOnceAndItsHeartbeatRunsUntilLogout() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Account account = Login.phone(activity, "13800000033");
        // The user id and token come from the phone login, so the real name is stored for this
        // very account.
        OtherDevice.get("/m/newApi/checkUserIdentification?userId=" + account.getUserId() + "&token=" + account.getToken()
                + "&realName=%E5%BC%A0%E4%B8%89&idNumber=110101199003074514");
        // Drops the messages sent during the OneSDK login, so the counts below hold only
        // FatigueSDKLogin's.
        UnityPlayer.messages().clear();
        activity.FatigueSDKLogin();
        Await.until(() -> UnityPlayer.messages().size() == 3);
        assertEquals(Arrays.asList("Reconnect Button.FatigueSDKLoggedIn()", "SaveManager.SetUserId(9_" + account.getUserId() + ")",
                "SaveManager.SetIsLoggedIn(true)"), UnityPlayer.messages());
        // A repeat login adds exactly one message, and settle confirms that nothing else follows
        // it.
        activity.FatigueSDKLogin();
        Await.until(() -> UnityPlayer.messages().size() == 4);
        Await.settle();
        assertEquals("Reconnect Button.FatigueSDKLoggedIn()", UnityPlayer.messages().get(3));
        assertEquals(4, UnityPlayer.messages().size());

        // the callback that FatigueSDKInit hands over hears each heartbeat
        int before = logged("!!!! Fatigue Init done");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Await.until(() -> logged("!!!! Fatigue Init done") > before);
        activity.FatigueSDKLogout();
        Await.settle();
        // Counted after the logout has settled, so a heartbeat already on its way then is not held
        // against the ten minutes below.
        int after = logged("!!!! Fatigue Init done");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Await.settle();
        assertEquals(after, logged("!!!! Fatigue Init done"));
    }
}
