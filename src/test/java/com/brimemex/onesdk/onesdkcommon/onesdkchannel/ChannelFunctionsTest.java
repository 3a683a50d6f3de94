package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.PowerManager;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.ui.login.QrCodeLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

import testsupport.Login;
import testsupport.Screens;

/** The channel's functions as the game calls them through the OneSDK framework, before and after a login. */
@RunWith(RobolectricTestRunner.class)
public class ChannelFunctionsTest {
    private static final List<String> ANSWERS = new ArrayList<>();

    @Test
    public void functionsAnswerBeforeAndAfterALogin() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertEquals("1 ", answer("evdavan_getPhone"));
        assertEquals("1 ", answer("funGetCertificationInfo"));

        Account account = Login.phone(game, "13800000021");
        EvdavanPlatform platform = EvdavanPlatform.getInstance();
        assertEquals("0 13800000021", answer("evdavan_getPhone"));
        assertEquals("0 1", answer("evdavan_getChannelId"));
        assertEquals("0 0", answer("evdavan_getTradeTime"));
        assertEquals("0 false", answer("evdavan_isAdult"));
        assertEquals("0 1", answer("evdavan_getQRCodeAccountPlatform"));
        assertEquals("0 {\"statusCode\":0,\"hasCertificated\":false,\"realNameStatus\":0,\"age\":0,\"citizenType\":0}",
                answer("funGetCertificationInfo"));
        assertTrue(platform.isHasBindCellphone(game));
        assertFalse(platform.isHasBindEmail(game));
        assertFalse(platform.isHasIdentification(game));
        assertEquals("http://user.sdk.example/m/toApp?sign=0:" + account.getUserId() + ":1", platform.getExternalInviteUrl(game));

        // the config's wifi and wake locks are held while logged in
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        game.OneSDKLogout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wakeLock.isHeld());

        // simulator login: the next login shows the QR code to scan with a phone
        answer("evdavan_setSimulatorLogin");
        assertEquals("0 true", answer("evdavan_isSimulatorLogin"));
        game.OneSDKLogin();
        assertEquals(QrCodeLoginFragment.class, Screens.next().getIntent().getSerializableExtra("fragmentClazz"));
        answer("evdavan_cancelSimulatorLogin");
        assertEquals("0 false", answer("evdavan_isSimulatorLogin"));
    }

    /** The listener's first answer ("code data") to the game's call of the function, or null. */
    static String answer(String function) {
        ANSWERS.clear();
        OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction(function, null, (code, data) -> ANSWERS.add(code + " " + data));
        shadowOf(Looper.getMainLooper()).idle();
        return ANSWERS.isEmpty() ? null : ANSWERS.get(0);
    }

    /** The answers heard since the last call of answer(). */
    static List<String> answers() {
        return ANSWERS;
    }
}
