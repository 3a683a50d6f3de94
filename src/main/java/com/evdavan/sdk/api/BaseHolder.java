/*
 * Holds a name, a RequestBase listener and a LifecycleCallback for subclasses, read and written
 * through plain accessors.
 */
package com.evdavan.sdk.api;

import com.evdavan.sdk.api.RequestManager.LifecycleCallback;
import com.evdavan.sdk.api.RequestManager.RequestBase;

/**
 * Abstract with no abstract methods. Each field is null until its setter runs, and a setter
 * replaces the earlier value without checks.
 */
public abstract class BaseHolder {
    private String name;
    private RequestBase listener;
    private LifecycleCallback callback;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public RequestBase getListener() {
        return listener;
    }
    public void setListener(RequestBase listener) {
        this.listener = listener;
    }
    public LifecycleCallback getCallback() {
        return callback;
    }
    public void setCallback(LifecycleCallback callback) {
        this.callback = callback;
    }

}
