package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import standin.server.UserApiEndpoints;

import java.util.UUID;

/**
 * The WeChat app on the device (a plain stand-in; the app's WeChat SDK is real). Installed with the signature
 * that the SDK checks, read from the SDK, it takes the SDK's sign-in requests (the activity the SDK starts in
 * WeChat), signs in at once as the device's WeChat user and answers the app's WXEntryActivity through the SDK's
 * reply path with a code, which the stand-in server exchanges at WeChat login for that user's account.
 */
final class WeChatApp {
    /** The device's WeChat user, made once for the device. */
    private static final String USER = UUID.randomUUID().toString().replace("-", "");

    private WeChatApp() {
    }

    static void install() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        wechat.signatures = new Signature[] {new Signature(ReflectionHelpers.<String>getStaticField(
                ReflectionHelpers.loadClass(WeChatApp.class.getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"),
                "WX_APP_SIGNATURE"))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                if (intent.getComponent() == null || !wechat.packageName.equals(intent.getComponent().getPackageName())
                        || intent.getIntExtra("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_SENDAUTH) {
                    return null;
                }
                // the app switches to WeChat, which answers once the request has gone
                new Handler(Looper.getMainLooper()).post(() -> answer(new SendAuth.Req(intent.getExtras()),
                        intent.getStringExtra(ConstantsAPI.APP_PACKAGE)));
                return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
            }
        });
    }

    /** The user signs in: WeChat hands the requesting app a code for the device's user, as its SDK reads it. */
    private static void answer(SendAuth.Req request, String appPackage) {
        SendAuth.Resp authorized = new SendAuth.Resp();
        authorized.errCode = BaseResp.ErrCode.ERR_OK;
        authorized.code = UserApiEndpoints.weixinCode(USER);
        authorized.state = request.state;
        authorized.transaction = request.transaction;
        Bundle reply = new Bundle();
        authorized.toBundle(reply);
        reply.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = appPackage;
        args.bundle = reply;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
    }
}
