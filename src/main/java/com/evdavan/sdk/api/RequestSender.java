/*
 * Turns each HttpRequest into one HttpURLConnection exchange and returns the reply body.
 * executeBytes does the main work: it puts the encoded parameters in the query for GET or writes
 * them as the form body for POST, applies the headers, and then reads through readReply; execute
 * only decodes those bytes. uploadFile builds a multipart body by hand around a random boundary.
 * Both paths share open, readReply and copy, so the one progressListener set on the instance hears
 * about every stream that copy moves. A finally block disconnects each connection.
 */
package com.evdavan.sdk.api;

import android.content.Context;

import com.evdavan.sdk.util.LogUtil2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Sends HttpRequests over HttpURLConnection and returns the reply body: as text (UTF-8) or as
 * bytes, or after a multipart file upload. A failed connection or a status other than 2xx gives
 * null, which the callers read as a network error. Call it off the main thread.
 */
public class RequestSender {

    private static final String TAG = "RequestSender";

    /**
     * Shared by every call on this instance, and it reports two kinds of stream: upload calls send
     * the file bytes they write, and every call sends the reply bytes it reads, each with its own
     * total.
     */
    private ImageLoader.ProgressListener progressListener;

    /** The context is the caller's; plain HTTP needs none. */
    public RequestSender(Context context) {
    }

    /** Told how much of each reply body has been read. */
    public void setProgressListener(ImageLoader.ProgressListener listener) {
        this.progressListener = listener;
    }

    public String execute(HttpRequest request) {
        byte[] body = executeBytes(request);
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    public byte[] executeBytes(HttpRequest request) {
        String params = request.getEncodedParams();
        boolean post = request.getMethod() == HttpRequest.POST;
        String url = request.getUrl();
        if (!post && !params.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + params;
        }
        HttpURLConnection connection = null;
        try {
            connection = open(url, post ? "POST" : "GET", request.getConnectTimeout(), request.getReadTimeout());
            // The caller's headers are set before the POST Content-Type, and setRequestProperty
            // replaces a key that is already set, so a caller's own Content-Type is overwritten
            // for POST.
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The body is written and its stream closed before readReply calls
                // getResponseCode, which completes the request.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.getBytes(StandardCharsets.UTF_8));
                }
            }
            return readReply(connection);
        } catch (IOException e) {
            LogUtil2.error(TAG, request.getUrl() + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public String uploadFile(String url, Map<String, String> params, String partName, String filePath) {
        return uploadFile(url, params, true, partName, filePath);
    }

    /**
     * POSTs the parameters and the file as multipart/form-data, the file under partName. With
     * isReturnData false the reply is not read and null is returned.
     */
    public String uploadFile(String url, Map<String, String> params, boolean isReturnData, String partName, String filePath) {
        // The boundary is a fixed prefix followed by the 32 hex digits of a random UUID with its
        // dashes removed, so it changes on every upload.
        String boundary = "----evdavan" + UUID.randomUUID().toString().replace("-", "");
        File file = new File(filePath);
        HttpURLConnection connection = null;
        try {
            // Uploads ignore HttpRequest timeouts and use a fixed 15 s connect and 60 s read
            // timeout.
            connection = open(url, "POST", 15000, 60000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Parameter parts are written first, then the file part, and last the closing
            // boundary. Null values are skipped, and the other values are written unescaped.
            try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(file)) {
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (entry.getValue() != null) {
                            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                                    + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                        }
                    }
                }
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + partName
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                // The file length is passed as the total, so the listener tracks the upload
                // against the file size.
                copy(in, out, file.length());
                write(out, "\r\n--" + boundary + "--\r\n");
            }
            byte[] reply = readReply(connection);
            // readReply has already run by this point, so the status is checked and the body read
            // even when isReturnData is false; only the decoded text is dropped.
            return reply == null || !isReturnData ? null : new String(reply, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil2.error(TAG, url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, String method, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        // Caching is turned off so each call reaches the server rather than a stored reply.
        connection.setUseCaches(false);
        return connection;
    }

    private byte[] readReply(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        // A non-2xx status returns null without reading the error body, so callers cannot tell it
        // apart from an I/O failure.
        if (status < 200 || status >= 300) {
            LogUtil2.error(TAG, connection.getURL() + " answered " + status);
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            // getContentLength is -1 when the server sends no length, and that -1 is passed on as
            // the listener's unknown total.
            copy(in, body, connection.getContentLength());
        }
        return body.toByteArray();
    }

    /**
     * Reads until end of stream; total is only passed on to the listener and never limits how much
     * is read.
     */
    private void copy(InputStream in, OutputStream out, long total) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            if (progressListener != null) {
                progressListener.onProgress(done, total);
            }
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
