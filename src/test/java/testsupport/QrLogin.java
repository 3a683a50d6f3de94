package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.UserApiEndpoints;

/** The player's phone at the QR-code login screen: it reads the code shown and scans it at the stand-in server. */
public final class QrLogin {
    private QrLogin() {
    }

    /** From the game's activity: OneSDKInit, the simulator login set, OneSDKLogin, terms agreed if shown; the QR-code screen. */
    public static Activity open(UnityPlayerActivity game) {
        StandIn.start();
        game.OneSDKInit();
        OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction("evdavan_setSimulatorLogin", null);
        return Login.start(game);
    }

    /** Reads the QR code shown on the screen and scans it for the account of this phone. */
    public static void scan(Activity screen, String cellphone) throws Exception {
        scan(screen, cellphone, 1);
    }

    /** The same scanned by the app of scanAppId (1 Android, 3 iOS). */
    public static void scan(Activity screen, String cellphone, int scanAppId) throws Exception {
        ImageView image = (ImageView) Screens.find(screen, "lib_login_qr_code");
        pollUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String value = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertTrue(UserApiEndpoints.scanQr(value, cellphone, scanAppId));
    }

    /** Until the condition holds, at most 20 s, the main looper's clock running on so that the screen's polls come. */
    public static void pollUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
