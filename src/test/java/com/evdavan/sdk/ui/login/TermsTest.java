/*
 * Tests the user terms screen in two ways. In the first, StandIn is started before init, so a
 * login opens the terms; disagreeing twice closes them without starting a login, and agreeing on a
 * second login goes on to ActivityStartAccount. In the second, the game opens the terms itself
 * three times with one listener, and the answers are recorded in order.
 */
package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.Login;
import testsupport.Screens;
import testsupport.StandIn;

/** The user terms: shown before login while the server's init config carries them, and opened by the game. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {
    @Test
    public void loginShowsTheConfigsTermsFirstDisagreeingTwiceCancelsAgreeingGoesOn() {
        // Only this test calls StandIn.start before init, and it is the test in which a login
        // opens the terms.
        StandIn.start();
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        game.OneSDKInit();
        game.OneSDKLogin();
        Activity terms = Screens.next();
        disagreeTwice(terms);
        assertFalse(Login.started());

        game.OneSDKLogin();
        terms = Screens.next();
        Screens.tap(terms, "lib_serveTerms_agreeButton");
        assertTrue(Screens.next() instanceof ActivityStartAccount);
    }

    @Test
    public void openUserTermsAnswersTheGameAndKeepsTheAgreement() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        game.OneSDKInit();
        // Final so that the anonymous listener can add to it; each listener call appends one
        // answer.
        final List<String> answers = new ArrayList<>();
        EvdavanPlatform.OnUserTermsActionListener listener = new EvdavanPlatform.OnUserTermsActionListener() {
            @Override
            public void agree() {
                answers.add("agree");
            }

            @Override
            public void disagree() {
                answers.add("disagree");
            }
        };
        EvdavanPlatform.getInstance().openUserTerms(game, listener);
        disagreeTwice(Screens.next());
        EvdavanPlatform.getInstance().openUserTerms(game, listener);
        Screens.tap(Screens.next(), "lib_serveTerms_agreeButton");
        EvdavanPlatform.getInstance().openUserTerms(game, listener);
        assertFalse(Login.started());
        // Three openings give three answers: disagree after the two refusals, agree after the tap,
        // and agree again from the third opening, which taps nothing.
        assertEquals("[disagree, agree, agree]", answers.toString());
    }

    /** The first refusal shows why the terms are needed, the second closes them. */
    private static void disagreeTwice(Activity terms) {
        Screens.tap(terms, "lib_serveTerms_disagreeButton");
        assertFalse(terms.isFinishing());
        Screens.tap(terms, "lib_serveTerms_disagreeButton");
        assertTrue(terms.isFinishing());
    }
}
