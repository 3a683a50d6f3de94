/*
 * Logs two numbers in and out so that both are stored. The login screen must show the last one
 * first, masked; picking the second list row switches to the other number; and deleting the first
 * row through its confirm dialog leaves one stored account. Logging in then uses the picked
 * account, and a further game login while it is current completes without starting the login
 * screen.
 */
package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.db.AccountDbManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Login;
import testsupport.Screens;

/** Job: the stored accounts: fast login, another picked from the list, one deleted; auto-login while one is current. */
@RunWith(RobolectricTestRunner.class)
public class StoredAccountsTest {
    @Test
    public void theLastAccountShowsAnotherIsPickedOneIsDeletedAndTheCurrentOneLogsInByItself() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        long first = Login.phone(game, "13800000031").getUserId();
        game.OneSDKLogout();
        Login.phone(game, "13800000032");
        game.OneSDKLogout();

        Activity select = Login.start(game);
        // The most recent login shows first, with its middle four digits masked.
        assertEquals("138****0032", ((TextView) Screens.find(select, "lib_name")).getText().toString());
        Screens.tap(select, "lib_selected_account_layout");
        // The account list opens in the latest popup window, whose content view is the ListView;
        // populateItems creates its row views so they can be clicked.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(list).populateItems();
        // Row 1 holds the earlier number, which becomes the selected account.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("138****0031", ((TextView) Screens.find(select, "lib_name")).getText().toString());

        // Row 0, the later number, is deleted only once the dialog's positive button is clicked,
        // leaving one stored account of the two.
        list.getChildAt(0).findViewById(select.getResources().getIdentifier("lib_delete", "id", select.getPackageName())).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(select.getResources().getIdentifier("positiveButton", "id", select.getPackageName())).performClick();
        assertEquals(1, AccountDbManager.getInstance(game).getAccountList().size());

        int heard = UnityPlayer.messages().size();
        Screens.tap(select, "lib_login_layout");
        Await.until(() -> Login.loggedIn(heard));
        assertEquals(first, EvdavanPlatform.getInstance().getCurrentAccount(game).getUserId());

        int again = UnityPlayer.messages().size();
        game.OneSDKLogin();
        Await.until(() -> Login.loggedIn(again));
        assertFalse(Login.started());
    }
}
