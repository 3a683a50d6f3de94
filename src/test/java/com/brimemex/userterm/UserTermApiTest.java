/*
 * Drives the user-terms dialog end to end under Robolectric. The API is initialised and the dialog
 * is opened on a bare activity. The test then clicks its buttons while checking the WebView's last
 * loaded HTML and the answers the callback recorded. The first disagree keeps the dialog up with
 * new content, and only the second disagree reaches the callback. Opening again must build a fresh
 * dialog, whose agree closes it and reports agree.
 */
package com.brimemex.userterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.R;
import com.brimemex.userterm.net.callback.IUserTermCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class UserTermApiTest {
    private Activity activity;

    @Before
    public void startServer() {
        // The server is started before the activity is built, so it is already running when the
        // dialog opens.
        StandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void termsShowUntilAgreedAndTwoDisagreesDecline() {
        // Answers are kept in call order, so the toString checks also prove that disagree came
        // before agree.
        List<String> answers = new ArrayList<>();
        IUserTermCallback callback = new IUserTermCallback() {
            @Override
            public void agree() {
                answers.add("agree");
            }

            @Override
            public void disagree() {
                answers.add("disagree");
            }
        };
        UserTermApi.INSTANCE.init(1001, "0123456789abcdefghijklmnopqrstuv", 1);
        UserTermApi.INSTANCE.openUserTerm(activity, callback);
        // The dialog appears asynchronously, so the test polls for it instead of reading it
        // straight after openUserTerm.
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(R.id.lib_tip_webview);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("《隐私政策》"));
        dialog.findViewById(R.id.lib_tip_serveTerms_disagreeButton).performClick();
        // After one disagree, the same WebView reloads with a warning page while the dialog stays
        // up, and nothing has reached the callback yet.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("无法进入游戏"));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.lib_tip_serveTerms_disagreeButton).performClick();
        Await.until(() -> !answers.isEmpty());
        assertEquals("[disagree]", answers.toString());

        UserTermApi.INSTANCE.openUserTerm(activity, callback);
        Dialog again = ShadowDialog.getLatestDialog();
        // This proves the second open built a new dialog rather than showing the first one again.
        assertNotSame(dialog, again);
        again.findViewById(R.id.lib_tip_serveTerms_agreeButton).performClick();
        // Settling lets the agree callback and the dismissal run before the checks.
        Await.settle();
        assertEquals("[disagree, agree]", answers.toString());
        assertFalse(again.isShowing());
    }
}
