/*
 * Logs in three times by tapping a sign-in way by its label, checking the platform each reports:
 * 2, 13 and 1. A second WeChat login must return the same user id. logIn keeps taking the intents
 * that get started until the login is heard; an intent aimed at the game's own package is run as
 * WXEntryActivity with that intent.
 */
package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Device;
import testsupport.Login;
import testsupport.Screens;

/** The login methods of the phone login screen that go through an outside sign-in: Weibo, WeChat and QQ. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    @Test
    public void weiboWeChatAndQqLogInThroughTheirSignInsAndWeChatFindsItsAccountAgain() {
        // Called before the game activity is built, so the activity starts with the device as set
        // up.
        Device.setUp();
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertEquals(2, logIn(game, "微博").getPlatform());
        game.OneSDKLogout();
        Account weChat = logIn(game, "微信");
        assertEquals(13, weChat.getPlatform());
        game.OneSDKLogout();
        assertEquals(weChat.getUserId(), logIn(game, "微信").getUserId());
        game.OneSDKLogout();
        assertEquals(1, logIn(game, "QQ").getPlatform());
    }

    /** Taps the login way on the phone login screen; WeChat's app answers at <package>.wxapi.WXEntryActivity. */
    private static Account logIn(UnityPlayerActivity game, String way) {
        int heard = UnityPlayer.messages().size();
        Activity screen = Login.start(game);
        // When a stored account shows its login layout, the other-methods entry is tapped first to
        // reach the sign-in ways.
        if (Screens.find(screen, "lib_login_layout") != null) {
            Screens.tap(screen, "lib_other_login_method_guide_layout");
        }
        Screens.tapText(screen, way);
        // The loop ends once the login is heard or no started intent is left. Intents for other
        // packages are taken from the queue and dropped.
        for (Intent started; !Login.loggedIn(heard) && (started = Screens.started()) != null; ) {
            if (game.getPackageName().equals(started.getComponent().getPackageName())) {
                Robolectric.buildActivity(WXEntryActivity.class, started).setup();
            }
        }
        Await.until(() -> Login.loggedIn(heard));
        return EvdavanPlatform.getInstance().getCurrentAccount(game);
    }
}
