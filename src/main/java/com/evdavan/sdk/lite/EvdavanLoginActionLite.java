/*
 * Holds one lite login request. The nested Builder collects the login parameters, the
 * loading-dialog flag and an optional state listener, and build() passes the Builder to the
 * constructor, which copies them into a new action. The action exposes only getters, so every
 * option must be set on the Builder before build(). Changing the Builder afterwards does not
 * affect an action that was already built.
 */
package com.evdavan.sdk.lite;

import com.evdavan.sdk.Proguard;
import com.evdavan.sdk.lite.params.LoginParams;

/**
 * 描述：请先使用{@link Builder} 构建登录请求参数，设置给登录器
 */
public class EvdavanLoginActionLite implements Proguard {
    private LoginParams loginParams;
    private boolean isShowLoading;
    private OnLiteLoginStateListener onLiteLoginStateListener;

    /**
     * Copies the three Builder fields once. The action keeps no reference to the Builder
     * afterwards.
     */
    public EvdavanLoginActionLite(Builder builder) {
        loginParams = builder.loginParams;
        isShowLoading = builder.isShowLoading;
        onLiteLoginStateListener = builder.onLiteLoginStateListener;
    }

    public LoginParams getLoginParams() {
        return this.loginParams;
    }

    public boolean isShowLoading() {
        return isShowLoading;
    }

    public OnLiteLoginStateListener getOnLiteLoginStateListener() {
        return onLiteLoginStateListener;
    }

    /**
     * 描述：Builder 构建器
     */
    public static final class Builder implements Proguard {
        /**
         * Stays null unless setLoginParams is called. LiteLoginServiceImpl.login reads
         * loginParams.loginType with no null check, so an action built without params fails there.
         */
        private LoginParams loginParams;
        private OnLiteLoginStateListener onLiteLoginStateListener;
        /**
         * Defaults to false, so no loading dialog is requested unless setShowLoading(true) is
         * called.
         */
        private boolean isShowLoading = false;

        /**
         * 描述：设置登录参数{@link LoginParams}子类
         */
        public Builder setLoginParams(LoginParams loginParams) {
            this.loginParams = loginParams;
            return this;
        }

        /**
         * 描述：设置是否显示登录等待Loading
         */
        public Builder setShowLoading(boolean isShowLoading) {
            this.isShowLoading = isShowLoading;
            return this;
        }

        /**
         * 描述：设置登录状态监听器
         */
        public Builder setOnLiteLoginStateListener(OnLiteLoginStateListener listener) {
            this.onLiteLoginStateListener = listener;
            return this;
        }

        /**
         * 描述：创建登录请求
         */
        public EvdavanLoginActionLite build() {
            // Each call creates a separate action from the Builder's current values.
            return new EvdavanLoginActionLite(this);
        }
    }


}
