/*
 * Checks two ways a login ends. Pressing back on the login screen finishes it, logs the cancel
 * code under the OneSDKChannel tag and leaves OneSDK not logged in. After a phone login, the
 * game's logout call clears the current account and the OneSDK login state, and shows a dialog
 * telling the player that the game will close.
 */
package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.brimemex.fatigue.Await;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import testsupport.Login;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Test
    public void backCancelsTheLoginAndOneSDKLogoutEndsTheGameBehindItsDialog() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Activity screen = Login.start(game);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("OneSDKChannel").stream().anyMatch(log -> log.msg.contains("PLATFORM_LOGIN_CANCEL")));
        assertFalse(OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkIsHasLogin());

        Login.phone(game, "13800000012");
        game.OneSDKLogout();
        // The account, login state and dialog are checked only after Await.settle returns, so the
        // logout's effects are in place first.
        Await.settle();
        assertNull(EvdavanPlatform.getInstance().getCurrentAccount(game));
        assertFalse(OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkIsHasLogin());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message must match exactly, including the newline and the comma followed by a space.
        assertEquals("您已退出账号\n请再次登录以访问游戏, 游戏即将关闭", shadowOf(dialog).getMessage().toString());
    }
}
