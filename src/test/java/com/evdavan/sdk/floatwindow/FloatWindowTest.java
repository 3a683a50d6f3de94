/*
 * Drives the SDK's float window over the game activity under Robolectric. Common functions are
 * called by name through OneSDK, and the main looper is then advanced by fixed virtual durations
 * so posted work runs. Windows are read from WindowManagerGlobal's view list, keeping only shown
 * application panels, and views in them are found by resource id name or by text. The test covers
 * the ball needing a login, its place and cutout mode, the menu's target screens, a timed tip, and
 * hiding and showing with cutout support toggled. It also checks the window's removal on logout.
 */
package com.evdavan.sdk.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.ui.person.ForumFragment;
import com.evdavan.sdk.ui.person.PersonHomeFragment;
import com.evdavan.sdk.ui.user.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.Device;
import testsupport.Login;
import testsupport.UnityConsole;

/** The float window over the game after a login, as the channel's init config sets it up. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    @Test
    public void showsWhereTheConfigSaysOpensItsScreensShowsTipsAndHidesOnCallAndLogout() {
        // A 30-pixel cutout on the top edge is installed before the game starts, so the cutout
        // settings have something to act on.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(new DisplayCutout(Insets.of(0, 30, 0, 0), null, new Rect(100, 0, 200, 30), null, null));
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        call("evdavan_showFloatView");
        // Before login, showing the float view adds no panel.
        assertNull(shown("evdavan"));
        Login.phone(game.get(), "13800000011");
        call("evdavan_setFloatViewSupportCutout");
        // The pause and resume after login and the cutout call are what bring the ball up with
        // cutout support on.
        game.pause().resume();
        Device.setUp();

        // the config's left side, at 0.3 of the screen's height
        View ball = shown("evdavan").getRootView();
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(0, place.x);
        // The expected y truncates heightPixels × 0.3 to an int in the same way, so a height of
        // 1920 gives 576.
        assertEquals((int) (game.get().getResources().getDisplayMetrics().heightPixels * 0.3f), place.y);
        // With support on, the panel lays out into short-edge cutouts.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, place.layoutInDisplayCutoutMode);

        // a tap opens the vertical menu beside the ball; its buttons open their screens
        tap(ball);
        assertEquals(PersonHomeFragment.class, opened(button("账号")));
        assertEquals(ForumFragment.class, opened(button("社区")));
        assertEquals(LoginFragment.class, opened(button("消息")));

        // the account's new tips, fetched when the ball showed, show one at a time beside it
        idle(Duration.ofSeconds(61));
        assertEquals("欢迎来到游戏，祝您游戏愉快！", ((TextView) shown("content")).getText().toString());
        // Nine more seconds and the tip's view is no longer in any shown panel.
        idle(Duration.ofSeconds(9));
        assertNull(shown("content"));

        call("evdavan_hideFloatView");
        assertNull(shown("evdavan"));
        // Support is turned off between hide and show, so the newly shown ball gets the default
        // cutout mode.
        call("evdavan_setFloatViewNotSupportCutout");
        call("evdavan_showFloatView");
        place = (WindowManager.LayoutParams) shown("evdavan").getRootView().getLayoutParams();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT, place.layoutInDisplayCutoutMode);

        // a logout takes the float window away
        game.get().OneSDKLogout();
        // Removal on logout is posted, so 100 ms of looper time lets it run before the check.
        idle(Duration.ofMillis(100));
        assertNull(shown("evdavan"));
    }

    /**
     * Runs the main-looper tasks due within that much virtual time, so delayed posts such as tips
     * fire without real waiting.
     */
    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Calls a common function by name with a null argument, then idles 100 ms so the UI work it
     * posts lands before the caller looks at windows.
     */
    static void call(String function) {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction(function, null);
        idle(Duration.ofMillis(100));
    }

    /**
     * A down and an up at the same point, 10 ms apart, read as a tap rather than a drag.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(Duration.ofMillis(100));
    }

    /** The fragment of the screen that a click on the view starts (a second after the last click). */
    static Class<?> opened(View view) {
        idle(Duration.ofSeconds(1));
        view.performClick();
        idle(Duration.ofMillis(100));
        // getNextStartedActivity takes the intent off the queue, so each call sees only what this
        // click started. If the click started nothing, the result is null and reading the extra
        // throws.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return (Class<?>) started.getSerializableExtra("fragmentClazz");
    }

    /**
     * Returns the first shown TextView whose text equals the given text, searching every float
     * panel, and fails with the button's name when none matches.
     */
    static View button(String text) {
        for (View view : views()) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Returns the first view in a shown panel whose id is that resource name in the app's package.
     * It returns null when none is shown, which lets tests assert that something is hidden.
     */
    static View shown(String idName) {
        for (View view : views()) {
            if (view.getId() != View.NO_ID && view.getId() == view.getResources().getIdentifier(idName, "id", view.getContext().getPackageName())) {
                return view;
            }
        }
        return null;
    }

    /** The views shown in the float window's windows (panels over the game). */
    private static List<View> views() {
        List<View> all = new ArrayList<>();
        // mViews is WindowManagerGlobal's private list of the root views of added windows, read
        // through reflection.
        for (View root : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
            // Only shown roots of type TYPE_APPLICATION_PANEL count, which leaves out the
            // activity's own window.
            if (root.isShown() && ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
                all.addAll(UnityConsole.views(root));
            }
        }
        return all;
    }
}
