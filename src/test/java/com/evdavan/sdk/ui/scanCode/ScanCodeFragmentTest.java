/*
 * After a phone login, another device asks the server for a PC login QR token, and the game opens
 * the scan screen through the channel function with a callback that records the code and data. The
 * token is fed straight into the barcode view's decoder callback. The screen then shows the game
 * named by the request's bid, and confirming finishes the screen, answers "0 success" and lets the
 * PC's query return code 0 with the phone's user id.
 */
package com.evdavan.sdk.ui.scanCode;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.fatigue.Await;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import testsupport.Device;
import testsupport.Login;
import testsupport.OtherDevice;
import testsupport.Screens;

/** The phone scans a PC's login code and confirms the PC login. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeFragmentTest {

    @Test
    public void scannedPcLoginCodeIsCheckedAndConfirmed() {
        Device.setUp();
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        long userId = Login.phone(game, "13800000051").getUserId();
        String qrValue = OtherDevice.get("/qrLogin/generateQR?bid=PCGame&appId=7").getAsJsonObject("data").get("qrToken").getAsString();
        final List<String> heard = new ArrayList<>();
        OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction("evdavan_startScanCode", null,
                (code, data) -> heard.add(code + " " + data));
        Activity scan = Screens.next();

        // the camera sees the PC's code: the decoder hands it to the callback the screen gave it
        DecoratedBarcodeView camera = Screens.view(scan, "barcode_scanner");
        // The callback is read from the barcode view's private callback field, so no camera frame
        // is needed to deliver a result.
        BarcodeCallback decoder = ReflectionHelpers.getField(camera.getBarcodeView(), "callback");
        // Only the text and the QR_CODE format are set; the raw bytes, result points and source
        // image are null.
        decoder.barcodeResult(new BarcodeResult(new Result(qrValue, null, null, BarcodeFormat.QR_CODE), null));
        Screens.quiet();
        // PCGame is the bid given in the generate request.
        assertEquals("即将登录 PCGame", Screens.text(scan, "lib_login_game_name"));
        Screens.tap(scan, "lib_login_layout");
        Await.until(scan::isFinishing);
        assertEquals("[0 success]", heard.toString());
        JsonObject pc = OtherDevice.get("/qrLogin/queryQR?qrValue=" + qrValue);
        assertEquals(0, pc.get("code").getAsInt());
        assertEquals(userId, pc.getAsJsonObject("data").get("uid").getAsLong());
    }
}
