package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.server.UserApiEndpoints;

/** A login through the SDK's own screens as the person does it, and the screen steps it is made of. */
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
        if (find(screen, "lib_login_layout") != null) {
            click(screen, "lib_other_login_method_guide_layout");
        }
        type(screen, "lib_account", cellphone);
        click(screen, "lib_next");
        Activity phoneScreen = screen;
        Await.until(() -> started() || find(phoneScreen, "lib_sms_login_button") != null);
        if (!started()) {
            click(screen, "lib_sms_login_button");
        }
        type(next(), "lib_auth_code_view", UserApiEndpoints.lastCode(cellphone));
        Await.until(() -> started() || loggedIn(heard));
        if (started()) {
            click(next(), "lib_skip");
        }
        Await.until(() -> loggedIn(heard));
        return EvdavanPlatform.getInstance().getCurrentAccount(activity);
    }

    /** OneSDKInit and OneSDKLogin from the game's activity; returns the login screen shown, past the terms (agreed). */
    public static Activity start(UnityPlayerActivity activity) {
        StandIn.start();
        activity.OneSDKInit();
        activity.OneSDKLogin();
        Activity screen = next();
        if (find(screen, "lib_serveTerms_agreeButton") != null) {
            click(screen, "lib_serveTerms_agreeButton");
            screen = next();
        }
        return screen;
    }

    /** On the phone login screen: the new number entered and sent on; returns the screen for its SMS code. */
    public static Activity codeScreen(Activity phoneScreen, String cellphone) {
        type(phoneScreen, "lib_account", cellphone);
        click(phoneScreen, "lib_next");
        return next();
    }

    /** Whether Unity has heard OneSDKHasLoggedIn since it had heard that many messages. */
    public static boolean loggedIn(int heard) {
        return UnityPlayer.messages().subList(heard, UnityPlayer.messages().size()).contains("Game Mode Menu.OneSDKHasLoggedIn()");
    }

    /** Whether an activity was started and not yet set up by next(). */
    public static boolean started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** Waits (bounded) for the next activity started and sets it up. */
    public static Activity next() {
        Await.until(Login::started);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view of that id name on the screen, or null. */
    public static View find(Activity screen, String idName) {
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        View view = id == 0 ? null : screen.findViewById(id);
        return view != null && view.isShown() ? view : null;
    }

    /** Clicks the view of that id name. */
    public static void click(Activity screen, String idName) {
        find(screen, idName).performClick();
    }

    /** Fills the text field of that id (or the first text field inside it). */
    public static void type(Activity screen, String idName, String text) {
        View view = find(screen, idName);
        while (view instanceof ViewGroup) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        ((TextView) view).setText(text);
    }
}
