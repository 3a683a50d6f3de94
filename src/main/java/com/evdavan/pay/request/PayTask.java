/*
 * A PayTask is filled only through Builder, whose setters write PayTaskParams' protected fields
 * directly and return the builder so calls chain.
 */
package com.evdavan.pay.request;

/**
 * A pay request for PayTaskHelper.startPay, made with its Builder.
 */
public class PayTask extends PayTaskParams {

    public static class Builder {

        /**
         * build returns this same instance, so later setter calls change an already built task.
         */
        private final PayTask task = new PayTask();

        public Builder setSource(PayTaskHelper.PayResultSource source) {
            task.resultSource = source;
            return this;
        }

        /**
         * This assignment compiles only because PayCallback is a PayUiCallback.
         */
        public Builder setCallback(PayTaskHelper.PayCallback<?> callback) {
            task.uiCallback = callback;
            return this;
        }

        public Builder setLoadingText(String text) {
            task.dialogMessage = text;
            return this;
        }

        public PayTask build() {
            return task;
        }
    }
}
