package testsupport;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.server.UserApiEndpoints;

/** Another device, not this app (a phone, a PC): its requests to the stand-in server. */
public final class OtherDevice {
    private OtherDevice() {
    }

    /** Logs the number in (registering it if new) from device "pc-1" and returns the account's JSON. */
    public static JsonObject login(String cellphone) {
        get("/m/newApi/sendPhoneCaptchaWithOutLogin?type=1&cellphone=" + cellphone);
        get("/m/newApi/checkPhoneCaptchaWithOutLogin?cellphone=" + cellphone + "&captcha=" + UserApiEndpoints.lastCode(cellphone));
        return get("/m/newApi/sms/login?cellphone=" + cellphone + "&deviceId=pc-1&deviceName=PC").getAsJsonObject("data");
    }

    /** The stand-in's JSON answer to a request of that path and query. */
    public static JsonObject get(String path) {
        try (InputStream in = new URL(System.getProperty("sdk.host") + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
