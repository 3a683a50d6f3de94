/*
 * Volley request assembled through its Builder. create copies the request fields and adds the
 * sign, and the request is fixed as a POST with caching off. Volley then calls getParams to
 * form-encode the body, calls parseNetworkResponse on a network thread to turn the bytes into T,
 * and calls deliverResponse to hand the result to the success listener.
 */
package com.brimemex.fatigue.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A POST of the request's fields, and of the sign as the field "sign", form-encoded. The JSON
 * answer is parsed into the response type; an empty or unreadable answer is a ParseError.
 */
public class NetRequest<T> extends Request<T> {

    private final Map<String, String> mParams;
    private final Class<T> mResponseType;
    private final Response.Listener<T> mListener;

    private NetRequest(Builder<T> builder) {
        super(Method.POST, builder.mUrl, builder.mErrorListener);
        // A copy, so the sign field lands only in this request's map and not in the caller's
        // RequestCommon; a task that runs again does not find an earlier sign among its fields. A
        // Builder without a request body fails here with a NullPointerException.
        mParams = new HashMap<>(builder.mRequestBody.getMap());
        // With no sign set, no sign field is sent. A "sign" key already in the body is replaced by
        // this one.
        if (builder.mSign != null) {
            mParams.put("sign", builder.mSign);
        }
        mResponseType = builder.mResponseType;
        mListener = builder.mSuccessListener;
        // Answers are never taken from Volley's cache, so each run, a heartbeat for example,
        // reaches the server.
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with UTF-8 when none is given. Gson
            // gives null for an empty body, which is why the next check is needed.
            T result = JsonUtil.fromJson(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")), mResponseType);
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With no success listener, a parsed answer is dropped without any notice.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * URL, request body and response type must be set before create; the sign and both listeners
     * are optional as far as this class goes.
     */
    public static class Builder<T> {

        private String mUrl;
        private RequestCommon mRequestBody;
        private String mSign;
        private Response.Listener<T> mSuccessListener;
        private Response.ErrorListener mErrorListener;
        private Class<T> mResponseType;

        public Builder<T> setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder<T> setRequestBody(RequestCommon requestBody) {
            mRequestBody = requestBody;
            return this;
        }

        public Builder<T> setSign(String sign) {
            mSign = sign;
            return this;
        }

        public Builder<T> setSuccessListener(Response.Listener<T> listener) {
            mSuccessListener = listener;
            return this;
        }

        public Builder<T> setErrorListener(Response.ErrorListener errorListener) {
            mErrorListener = errorListener;
            return this;
        }

        public Builder<T> setResponseType(Class<T> responseType) {
            mResponseType = responseType;
            return this;
        }

        public NetRequest<T> create() {
            return new NetRequest<>(this);
        }
    }
}
