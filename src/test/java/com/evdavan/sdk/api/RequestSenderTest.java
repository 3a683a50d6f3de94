/*
 * Checks RequestSender against local server routes. execute sends params in the query for GET and
 * in the body for POST, and both arrive as the same decoded values. It returns null for an
 * unrouted path called with null params. uploadFile builds a multipart body with one form field
 * per param and a file part under the given field name, which the route echoes back as text.
 */
package com.evdavan.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.StandInServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void getSendsTheParamsInTheQueryAndPostInTheBody() {
        StandInServer server = StandIn.start();
        // The route echoes the method and the decoded params, so a single expected string per
        // method checks both transport and decoding.
        server.route("/test/echo", request -> request.method + " " + request.param("name") + " " + request.param("v"));
        Map<String, String> params = new LinkedHashMap<>();
        // The space in "a b" has to survive encoding in the query and in the form body alike.
        params.put("name", "a b");
        params.put("v", "1");
        RequestSender sender = new RequestSender(context);

        assertEquals("GET a b 1", sender.execute(new HttpRequest(context, server.baseUrl() + "/test/echo", HttpRequest.GET, params)));
        assertEquals("POST a b 1", sender.execute(new HttpRequest(context, server.baseUrl() + "/test/echo", HttpRequest.POST, params)));
        // With no route for /test/none, execute gives null, and null params are taken for GET
        // without error.
        assertNull(sender.execute(new HttpRequest(context, server.baseUrl() + "/test/none", HttpRequest.GET, null)));
    }

    @Test
    public void uploadsTheFileAsAMultipartPart() throws Exception {
        StandInServer server = StandIn.start();
        // The route decodes the raw body as UTF-8 so the multipart framing can be searched as
        // text.
        server.route("/test/upload", request -> new String(request.body, StandardCharsets.UTF_8));
        File file = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("PNGDATA".getBytes(StandardCharsets.UTF_8));
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", "42");

        String body = new RequestSender(context).uploadFile(server.baseUrl() + "/test/upload", params, "avatar", file.getPath());

        // Each part's headers end with a blank line (CRLF CRLF), and its content ends with CRLF
        // before the next boundary's "--"; all three checks rely on this framing.
        assertTrue(body, body.contains("name=\"userId\"\r\n\r\n42\r\n"));
        // The filename is the temp file's generated name, not the field name "avatar".
        assertTrue(body, body.contains("name=\"avatar\"; filename=\"" + file.getName() + "\""));
        assertTrue(body, body.contains("\r\n\r\nPNGDATA\r\n--"));
    }
}
