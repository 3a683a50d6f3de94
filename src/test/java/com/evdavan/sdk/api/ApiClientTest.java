/*
 * Verifies ApiClient's request signing against a local route that copies the received parameters
 * into a TreeMap. The test rebuilds the expected sign from the sorted values plus the app key set
 * on CorePlatform and compares the two. It also checks that appId is added and that the caller's
 * own params pass through.
 */
package com.evdavan.sdk.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evdavan.sdk.CorePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import standin.server.StandInServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The sign is the md5 of the values the server receives, sorted by key, followed by the app key. */
    @Test
    public void signsTheValuesSortedByKeyWithTheAppKey() throws Exception {
        StandInServer server = StandIn.start();
        // A TreeMap iterates by key, so for example a=1 comes before appId=7 and b=2, with any
        // other keys the client adds falling into their own sorted places.
        final Map<String, String> received = new TreeMap<>();
        server.route("/test/sign", request -> {
            received.putAll(request.params);
            return "{\"code\":0}";
        });
        CorePlatform.getInstance().setPlatformInfo(context, 7, "0123456789abcdefKEY", 1);
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");

        new ApiClient(context).postGameRequest(server.baseUrl() + "/test/sign", (short) 1, params);

        // The sign is removed first so it is not among the values being hashed.
        String sign = received.remove("sign");
        StringBuilder values = new StringBuilder();
        for (String value : received.values()) {
            values.append(value);
        }
        values.append("0123456789abcdefKEY");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(values.toString().getBytes(StandardCharsets.UTF_8));
        // %032x over a positive BigInteger gives the lowercase hex digest, zero-padded to 32
        // digits when the leading byte is small.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sign);
        // appId is setPlatformInfo's second argument, 7, received as a string.
        assertEquals("7", received.get("appId"));
        assertEquals("1", received.get("a"));
    }
}
