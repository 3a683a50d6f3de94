package com.evdavan.sdk.api;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One HTTP request for RequestSender: address, method (0 GET, the parameters in the query; 1
 * POST, the parameters as a form body), parameters, headers and timeouts. The parameters are
 * encoded by the ParamEncoder when one is set, else as UTF-8 "k=v&..." of every non-null value.
 * The context is the caller's; plain HTTP needs none.
 */
public class HttpRequest {

    public static final short GET = 0;
    public static final short POST = 1;

    /** Turns the parameters into the query or form text. */
    public interface ParamEncoder {
        String encode(Map<String, String> params);
    }

    private final String url;
    private final short method;
    private final Map<String, String> params;
    private Map<String, String> headers;
    private ParamEncoder paramEncoder;
    private int connectTimeout = 15000;
    private int readTimeout = 15000;

    public HttpRequest(Context context, String url, short method, Map<String, String> params) {
        this.url = url;
        this.method = method;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public short getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParamEncoder(ParamEncoder paramEncoder) {
        this.paramEncoder = paramEncoder;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /** The encoded parameters, "" when there are none. */
    public String getEncodedParams() {
        if (params == null) {
            return "";
        }
        if (paramEncoder != null) {
            String encoded = paramEncoder.encode(params);
            return encoded == null ? "" : encoded;
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
