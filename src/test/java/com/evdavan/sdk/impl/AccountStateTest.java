/*
 * Robolectric test of the login-state queries on the EvdavanPlatform singleton, before and after a
 * phone login, and of the Unity messages that IsLoggedIn sends. The one test builds the game
 * activity and asserts the logged-out values. It then logs in and checks the current account, the
 * status, the temporary flag, the valid-account callback and the two messages.
 */
package com.evdavan.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Login;

/** Job: what the game asks about the login: the current account, the login status, a valid account, IsLoggedIn. */
@RunWith(RobolectricTestRunner.class)
public class AccountStateTest {
    @Test
    public void afterAPhoneLoginTheAccountIsCurrentValidAndLoggedIn() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        EvdavanPlatform platform = EvdavanPlatform.getInstance();
        // Before any login the current account is null and the status is 0, against status 1 after
        // the phone login below.
        assertNull(platform.getCurrentAccount(game));
        assertEquals(0, platform.getLoginStatus(game));

        long userId = Login.phone(game, "13800000013").getUserId();
        assertEquals(userId, platform.getCurrentAccount(game).getUserId());
        assertEquals(1, platform.getLoginStatus(game));
        assertFalse(platform.isCurrentAccountTemporary(game));
        List<Account> valid = new ArrayList<>();
        // getValidAccount answers through a callback, so the list may fill later; Await.until
        // polls until it holds an entry before index 0 is read.
        platform.getValidAccount(game, valid::add);
        Await.until(() -> !valid.isEmpty());
        assertEquals(userId, valid.get(0).getUserId());

        // The message count is taken first so that the check looks only at the two messages
        // IsLoggedIn adds, whatever earlier steps sent; the user id goes out after a 9_ prefix.
        int heard = UnityPlayer.messages().size();
        game.IsLoggedIn();
        assertEquals(Arrays.asList("SaveManager.SetUserId(9_" + userId + ")", "SaveManager.SetIsLoggedIn(true)"),
                UnityPlayer.messages().subList(heard, heard + 2));
    }
}
