package testsupport;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.server.UserApiEndpoints;

/** Another phone, not this app: logs a number in at the stand-in server as that device would. */
public final class OtherDevice {
    private OtherDevice() {
    }

    /** Logs the number in (registering it if new) from device "pc-1" and returns the account's JSON. */
    public static JsonObject login(String cellphone) {
        get("/m/newApi/sendPhoneCaptchaWithOutLogin?type=1&cellphone=" + cellphone);
        get("/m/newApi/checkPhoneCaptchaWithOutLogin?cellphone=" + cellphone + "&captcha=" + UserApiEndpoints.lastCode(cellphone));
        return JsonParser.parseString(get("/m/newApi/sms/login?cellphone=" + cellphone + "&deviceId=pc-1&deviceName=PC"))
                .getAsJsonObject().getAsJsonObject("data");
    }

    private static String get(String path) {
        try (InputStream in = new URL(System.getProperty("sdk.host") + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
