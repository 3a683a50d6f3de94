/*
 * Opens the phone login screen, picks the second entry from the country popup, and logs in by code
 * with a number of that area. It checks the list size, the chosen code text, and that choosing a
 * country clears the typed number. It also checks that the account's phone is the bare local
 * number.
 */
package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.UserApiEndpoints;
import testsupport.Login;
import testsupport.Screens;

/** Job: the server's country codes listed on the phone login screen, one chosen, and a number of that country logged in. */
@RunWith(RobolectricTestRunner.class)
public class CountryCodeTest {
    @Test
    public void aChosenCountryCodeTakesANumberOfThatCountry() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The count is taken before the login starts and is given to Login.loggedIn as its
        // starting point.
        int heard = UnityPlayer.messages().size();
        Activity phone = Login.start(game);
        Screens.type(phone, "lib_account", "138");
        Screens.tap(phone, "lib_select_country_layout");
        // The country list is the content view of the latest popup window, which Robolectric's
        // application shadow records.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(8, list.getAdapter().getCount());
        // populateItems lays out the rows so that getChildAt(1) returns a view to click; row 1 is
        // the 852 entry.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("852", ((TextView) Screens.find(phone, "lib_select_country_text")).getText().toString());
        // Choosing a country empties the account field, so the 138 typed before is gone.
        assertEquals("", ((TextView) Screens.find(phone, "lib_account")).getText().toString());

        // a Hong Kong number is no mainland number: the server takes it with its area
        Screens.type(Login.codeScreen(phone, "91234567"), "lib_auth_code_view", UserApiEndpoints.lastCode("91234567"));
        // The screen that follows the code step is passed by tapping lib_skip before the login
        // completes.
        Screens.tap(Screens.next(), "lib_skip");
        Await.until(() -> Login.loggedIn(heard));
        assertEquals("91234567", EvdavanPlatform.getInstance().getCurrentAccount(game).getPhone());
    }
}
