package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.EvdavanPlatform;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.Login;
import testsupport.Screens;

/** The login methods of the phone login screen that go through an outside sign-in: Weibo, WeChat and QQ. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    @Test
    public void weiboAndWeChatReachTheirSdksAndQqLogsInThroughItsStandIn() throws Exception {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Activity screen = Login.start(game);
        // Weibo's SDK registers the app with its native library, which this machine cannot load.
        UnsatisfiedLinkError weibo = assertThrows(UnsatisfiedLinkError.class, () -> Screens.tapText(screen, "微博"));
        assertTrue(weibo.getMessage().contains("sharewind"));

        Screens.tapText(screen, "微信");
        assertEquals(screen.getString(screen.getResources().getIdentifier("lib_not_install_webchat", "string",
                screen.getPackageName())), ShadowToast.getTextOfLatestToast());
        // WeChat answers the app at <package>.wxapi.WXEntryActivity, as its SDK sends it.
        // Its SDK reads the reply; an authorization is handed to the login waiting for it (none here, the
        // request could not be sent) and keeps the activity, anything else finishes it.
        SendAuth.Resp authorized = new SendAuth.Resp();
        authorized.errCode = BaseResp.ErrCode.ERR_OK;
        authorized.code = "wechat-code";
        Bundle reply = new Bundle();
        authorized.toBundle(reply);
        reply.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = screen.getPackageName();
        args.bundle = reply;
        assertTrue(MMessageActV2.send(screen, args));
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertFalse(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());

        Screens.tapText(screen, "QQ");
        Await.until(() -> Login.loggedIn(0));
        assertEquals(1, EvdavanPlatform.getInstance().getCurrentAccount(game).getPlatform());
    }
}
