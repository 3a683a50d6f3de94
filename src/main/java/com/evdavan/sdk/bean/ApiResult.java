package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A server reply: {"code": 0, "message": "...", "data": ...}. Code 0 is success; a result that
 * was never filled from a reply keeps code -1, the network-error code every runner handles.
 * The fields carry @Expose so that parsers that read exposed fields only see them too.
 */
public class ApiResult<T> {

    @Expose
    @SerializedName("code")
    private int code = -1;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
