/*
 * Drives the fatigue SDK's singleton API in a Robolectric activity, with StandIn started and the
 * API initialised before each test and the role logged out after it. The init callback records
 * each check's outcome in beats, and afterRoleLogin's callback records its outcome in role. The
 * tests cover certification through the input and confirm dialogs, the heartbeat following
 * onStart, onStop and logout, the forbid answer for a user without a real name, and the cdkey
 * dialog. Answers that arrive on other threads are awaited with Await, and beatFor moves the
 * paused main looper's clock forward so scheduled heartbeats fire.
 */
package com.brimemex.fatigue.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.OtherDevice;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class FatigueManagerApiTest {
    static final String APP_KEY = "0123456789abcdefghijklmnopqrstuv";

    private final FatigueManagerApi api = FatigueManagerApi.INSTANCE;
    /**
     * Holds one "continue" or "forbid" entry per check the init callback hears; the lifecycle test
     * counts entries to see whether a heartbeat came.
     */
    private final List<String> beats = new ArrayList<>();
    /**
     * Holds one entry per answer of afterRoleLogin's role check.
     */
    private final List<String> role = new ArrayList<>();
    private final IRoleCheckCallback roleCallback = new IRoleCheckCallback() {
        @Override
        public void continueGame() {
            role.add("continue");
        }

        @Override
        public void fobidGame() {
            role.add("forbid");
        }
    };
    private Activity activity;

    @Before
    public void initSdk() {
        StandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api.init(activity.getApplicationContext(), "1.0", 1001, APP_KEY, 1, new IFatigueCheckCallback() {
            @Override
            public void continueGame(FatigueManageBaseInfo info) {
                beats.add("continue");
            }

            @Override
            public void fobidGame(FatigueManageBaseInfo info) {
                beats.add("forbid");
            }
        });
    }

    @After
    public void logout() {
        api.afterRoleLogout();
        Await.settle();
    }

    @Test
    public void certifiedPlayerPlaysWithAHeartbeatThatFollowsTheLifecycle() {
        String adult = "1_" + OtherDevice.login("13800000031").get("userId").getAsString();
        // Starts at -1 so the wait below ends only once the callback has written a code, 0 being
        // the one awaited.
        int[] certified = {-1};
        api.setCertifyIntent(activity, adult, 1, "one-token", code -> certified[0] = code);
        // The input dialog appears asynchronously, so the wait needs a dialog that has the name
        // field, not just any dialog.
        Await.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lib_certify_input_name_edit) != null);
        Dialog input = ShadowDialog.getLatestDialog();
        EditText name = input.findViewById(R.id.lib_certify_input_name_edit);
        EditText card = input.findViewById(R.id.lib_certify_input_card_num_edit);
        Button confirm = input.findViewById(R.id.lib_certify_input_confirm_button);
        // A Latin-letter name gets the wrong-name toast first; with a Chinese name the card number
        // is checked next.
        name.setText("Tom");
        confirm.performClick();
        assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
        name.setText("张三");
        card.setText("110105194912310021");
        confirm.performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        // The refused input leaves the same dialog on top, so no confirm dialog was opened.
        assertSame(input, ShadowDialog.getLatestDialog());

        // This card number differs from the refused one only in its last character.
        card.setText("11010519491231002X");
        confirm.performClick();
        // A valid pair opens a second dialog whose positive button submits; code 0 and the input
        // dialog's dismissal follow.
        Dialog confirmDialog = ShadowDialog.getLatestDialog();
        assertNotSame(input, confirmDialog);
        confirmDialog.findViewById(R.id.lib_certify_positiveButton).performClick();
        Await.until(() -> certified[0] == 0);
        assertFalse(input.isShowing());

        int[] status = {-1};
        // After certification the status is 1; the forbid test sees 0 for its uncertified guest.
        api.getCertifyInfo(activity, adult, 1, (s, message) -> status[0] = s);
        Await.until(() -> status[0] == 1);

        api.afterRoleLogin(activity, adult, 1, "hero", roleCallback);
        Await.until(() -> !role.isEmpty());
        assertEquals("[continue]", role.toString());
        // Five minutes of looper time bring one heartbeat. Ten minutes after onStop bring none,
        // onStart resumes them, and ten minutes after logout bring none, so beats ends with
        // exactly two entries.
        beatFor(5);
        Await.until(() -> beats.size() == 1);
        api.onStop();
        beatFor(10);
        assertEquals(1, beats.size());
        api.onStart();
        beatFor(5);
        Await.until(() -> beats.size() == 2);
        api.afterRoleLogout();
        beatFor(10);
        assertEquals("[continue, continue]", beats.toString());
    }

    @Test
    public void playerWithoutRealNameIsForbiddenAndClearedInfoPasses() {
        List<FatigueManageBaseInfo> preLogin = new ArrayList<>();
        // With a null user the pre-login check answers once with banned type 5, and the API keeps
        // that same object as its current info.
        api.beforeRoleLogin(activity, null, preLogin::add);
        Await.until(() -> !preLogin.isEmpty());
        assertEquals(5, preLogin.get(0).getBannedType());
        assertSame(preLogin.get(0), api.getFatigueManageBaseInfo());
        int[] status = {-1};
        api.getCertifyInfo(activity, "guest", 1, (s, message) -> status[0] = s);
        Await.until(() -> status[0] == 0);

        // The uncertified guest is forbidden, and the toast shows the banned reason from the
        // pre-login info.
        api.afterRoleLogin(activity, "guest", 1, "hero", roleCallback);
        Await.until(() -> !role.isEmpty());
        assertEquals("[forbid]", role.toString());
        assertEquals(preLogin.get(0).getBannedReason(), ShadowToast.getTextOfLatestToast());

        // After clearing, the info the API returns has status 0 and carries the guest's user id.
        api.clearFatigueManageBaseInfo();
        Await.settle();
        FatigueManageBaseInfo info = api.getFatigueManageBaseInfo();
        assertEquals(0, info.getStatus());
        assertEquals("guest", info.getUserId());
    }

    @Test
    public void cdkeyIsAskedForAndEveryKeyRefused() {
        boolean[] passed = {false};
        api.openCdkeyCertify(activity, "guest", "one-token", 1, () -> passed[0] = true);
        // The wait checks the confirm button's label, not only that some dialog is on top.
        Await.until(() -> ShadowDialog.getLatestDialog() != null && "确认".contentEquals(
                ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.lib_fatigue_cdkey_confirm_button)).getText()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button confirm = dialog.findViewById(R.id.lib_fatigue_cdkey_confirm_button);
        // An empty key is refused at once with a toast. A typed key gets its refusal toast
        // asynchronously, so that one is awaited; the dialog stays open and the pass callback
        // never runs.
        confirm.performClick();
        assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.lib_fatigue_cdkey_input_edit)).setText("ABCD-1234");
        confirm.performClick();
        Await.until(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertFalse(passed[0]);
    }

    /**
     * idleFor advances the paused looper's clock and runs each task that falls due on the way;
     * settle then lets answers from other threads land.
     */
    private static void beatFor(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        Await.settle();
    }
}
