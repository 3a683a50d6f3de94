package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.unity3d.player.UnityPlayer;

import org.robolectric.RuntimeEnvironment;

import standin.server.UserApiEndpoints;

/** A login through the SDK's own screens as the person does it. */
public final class Login {
    private Login() {
    }

    /**
     * From the game's activity: start, another login way taken if stored accounts show, the number entered, its
     * SMS code typed (a registered number takes the SMS login of its password screen), setting a password skipped.
     * Returns the current account once Unity has heard OneSDKHasLoggedIn.
     */
    public static Account phone(UnityPlayerActivity activity, String cellphone) {
        int heard = UnityPlayer.messages().size();
        Activity screen = start(activity);
        if (Screens.find(screen, "lib_login_layout") != null) {
            Screens.tap(screen, "lib_other_login_method_guide_layout");
        }
        Screens.type(screen, "lib_account", cellphone);
        Screens.tap(screen, "lib_next");
        Activity phoneScreen = screen;
        Await.until(() -> started() || Screens.find(phoneScreen, "lib_sms_login_button") != null);
        if (!started()) {
            Screens.tap(screen, "lib_sms_login_button");
        }
        Screens.type(Screens.next(), "lib_auth_code_view", UserApiEndpoints.lastCode(cellphone));
        Await.until(() -> started() || loggedIn(heard));
        if (started()) {
            Screens.tap(Screens.next(), "lib_skip");
        }
        Await.until(() -> loggedIn(heard));
        return EvdavanPlatform.getInstance().getCurrentAccount(activity);
    }

    /** OneSDKInit and OneSDKLogin from the game's activity; returns the login screen shown, past the terms (agreed). */
    public static Activity start(UnityPlayerActivity activity) {
        StandIn.start();
        activity.OneSDKInit();
        activity.OneSDKLogin();
        Activity screen = Screens.next();
        if (Screens.find(screen, "lib_serveTerms_agreeButton") != null) {
            Screens.tap(screen, "lib_serveTerms_agreeButton");
            screen = Screens.next();
        }
        return screen;
    }

    /** On the phone login screen: the new number entered and sent on; returns the screen for its SMS code. */
    public static Activity codeScreen(Activity phoneScreen, String cellphone) {
        Screens.type(phoneScreen, "lib_account", cellphone);
        Screens.tap(phoneScreen, "lib_next");
        return Screens.next();
    }

    /** Whether Unity has heard OneSDKHasLoggedIn since it had heard that many messages. */
    public static boolean loggedIn(int heard) {
        return UnityPlayer.messages().subList(heard, UnityPlayer.messages().size()).contains("Game Mode Menu.OneSDKHasLoggedIn()");
    }

    /** Whether an activity was started and not yet set up by Screens.next(). */
    public static boolean started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }
}
