package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.evdavan.sdk.CorePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.StandIn;

/** The OneSDK framework, created as the game's activity creates it, loads this channel and inits evdavan through it. */
@RunWith(RobolectricTestRunner.class)
public class OneSDKChannelTest {

    @Test
    public void oneSDKInitReachesEvdavanAndReportsSuccess() {
        StandIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();
        OneSDKManagerAPI.INSTANCE.initOneSDKAPI(activity);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkSetDebug(false);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkInit(0, "YOUR_ONESDK_APP_KEY", new IOneSDKAPICallback.IInitCallback() {
            @Override
            public void onInitSucceed() {
                results.add("succeed");
            }

            @Override
            public void onInitFailed(String message) {
                results.add("failed " + message);
            }
        }, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[succeed]", results.toString());
        assertTrue(CorePlatform.getInstance().isInitialized());
        assertEquals(9, OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelId());
    }
}
