package com.evdavan.sdk.api;

/**
 * A request for RequestManager.execute: the executor that makes the server call, the callback
 * that gets its result, and the loading text (the dialog shows only when it is set).
 */
public class EvdavanRequestBuilder extends BaseHolder {

    public static class Builder {

        private final EvdavanRequestBuilder request = new EvdavanRequestBuilder();

        public Builder setExecutor(RequestManager.RequestExecutor executor) {
            request.setListener(executor);
            return this;
        }

        public Builder setCallback(RequestManager.LifecycleCallback callback) {
            request.setCallback(callback);
            return this;
        }

        public Builder setLoadingText(String text) {
            request.setName(text);
            return this;
        }

        public EvdavanRequestBuilder build() {
            return request;
        }
    }
}
