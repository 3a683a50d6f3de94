package com.evdavan.sdk.floatwindow;

import static com.evdavan.sdk.floatwindow.FloatWindowTest.call;
import static com.evdavan.sdk.floatwindow.FloatWindowTest.shown;
import static com.evdavan.sdk.floatwindow.FloatWindowTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.Login;

/** The game's own float settings after init: each takes effect when the float window is made again. */
@RunWith(RobolectricTestRunner.class)
public class FloatSettingsTest {

    @Test
    public void horizontalMenuSmallViewAndMovingFollowTheGame() {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Login.phone(game.get(), "13800000012");
        // by default the ball follows a straight drag
        game.pause().resume();
        View ball = shown("evdavan").getRootView();
        assertEquals(300 - ball.getHeight() / 2, drag(ball, 30));
        call("evdavan_hideFloatView");

        EvdavanPlatform platform = EvdavanPlatform.getInstance();
        platform.setFloatViewMenuHorizontal(game.get(), true);
        platform.setCanAdsorbMove(false);
        game.pause().resume();

        // the horizontal menu opens as a row of its three buttons; the ball stays where a drag leaves it alone
        ball = shown("evdavan").getRootView();
        tap(ball);
        assertTrue(FloatWindowTest.button("账号").getRootView() instanceof SpreadLinearLayout);
        int y = ((WindowManager.LayoutParams) ball.getLayoutParams()).y;
        assertEquals(y, drag(ball, 40));

        platform.setCanAdsorbMove(true);
        call("evdavan_hideFloatView");
        call("evdavan_showFloatView");
        ball = shown("evdavan").getRootView();
        assertEquals(300 - ball.getHeight() / 2, drag(ball, 40));

        // the small float view has no horizontal menu
        platform.setUseSmallFloatView(true);
        platform.setFloatViewMenuHorizontal(game.get(), true);
        assertEquals("小悬浮球不支持横向菜单", ShadowToast.getTextOfLatestToast());
    }

    /** Drags the ball from (30, 200) to (x, 300) on the screen; where its window is then (a moved ball centres on the finger). */
    private static int drag(View ball, int x) {
        long now = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 200, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, 300, 0));
        return ((WindowManager.LayoutParams) ball.getLayoutParams()).y;
    }
}
