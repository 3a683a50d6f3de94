package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimemex.fatigue.Await;
import com.evdavan.sdk.util.ResourceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/** The person at the screen: the activities the app starts, and taps and typing on their views by id name. */
public final class Screens {
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    private Screens() {
    }

    /** Runs the main looper until it and the background tasks (AsyncTask's pool) are quiet, at most 10 s. */
    public static void quiet() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0, calm = 0; i < 1000 && calm < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            calm = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? calm + 1 : 0;
        }
    }

    /** The intent of the activity the app started last (any context), or null. */
    public static Intent started() {
        quiet();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Sets up the activity the app starts next and waits until it is quiet. */
    public static Activity next() {
        Await.until(Login::started);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            quiet();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The view of that id name if it is shown, or null. */
    public static View find(Activity activity, String idName) {
        View view = last(activity.getWindow().getDecorView(), ResourceUtil.getIdId(activity, idName));
        return view != null && view.isShown() ? view : null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, String idName) {
        View view = last(activity.getWindow().getDecorView(), ResourceUtil.getIdId(activity, idName));
        if (view == null) {
            throw new AssertionError("no view " + idName);
        }
        return (T) view;
    }

    /** The last view with this id in drawing order: the one on the fragment pushed last. */
    private static View last(View root, int id) {
        View found = root.getId() == id ? root : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = last(((ViewGroup) root).getChildAt(i), id);
                found = child != null ? child : found;
            }
        }
        return found;
    }

    public static String text(Activity activity, String idName) {
        return ((TextView) view(activity, idName)).getText().toString();
    }

    /** Taps the view that shows this text (as the login ways, which have no id of their own) and waits. */
    public static void tapText(Activity activity, String text) {
        UnityConsole.views(activity.getWindow().getDecorView()).stream()
                .filter(v -> v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()))
                .findFirst().orElseThrow(() -> new AssertionError("no view shows " + text)).performClick();
        quiet();
    }

    /** Taps the view and waits until the app is quiet. */
    public static void tap(Activity activity, String idName) {
        view(activity, idName).performClick();
        quiet();
    }

    /** Fills the text field of that id (or the first one inside it, as in the code entry) and waits. */
    public static void type(Activity activity, String idName, String text) {
        View view = view(activity, idName);
        while (view instanceof ViewGroup) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        ((TextView) view).setText(text);
        quiet();
    }

    /** Presses back; an activity that finishes on it is destroyed, as the system does. */
    public static void back(Activity activity) {
        activity.onBackPressed();
        quiet();
        if (activity.isFinishing() && CONTROLLERS.containsKey(activity)) {
            CONTROLLERS.remove(activity).pause().stop().destroy();
            quiet();
        }
    }
}
