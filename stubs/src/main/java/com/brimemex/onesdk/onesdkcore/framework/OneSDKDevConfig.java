/* Stand-in for part of the OneSDK framework (com.brimemex.onesdk, not served by any registry). */
package com.brimemex.onesdk.onesdkcore.framework;

import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;

/** The environment a channel runs in: server mode and locale. */
public class OneSDKDevConfig {
    private final DownloadParams.NetMode mNetMode;
    private final OneSDKLocalConfig.LocaleMode mLocaleMode;

    private OneSDKDevConfig(Builder builder) {
        mNetMode = builder.mNetMode;
        mLocaleMode = builder.mLocaleMode;
    }

    @Override
    public String toString() {
        return mNetMode + "/" + mLocaleMode;
    }

    public static class Builder {
        private final DownloadParams.NetMode mNetMode;
        private OneSDKLocalConfig.LocaleMode mLocaleMode = OneSDKLocalConfig.LocaleMode.MAINLAND;

        public Builder(DownloadParams.NetMode netMode) {
            mNetMode = netMode;
        }

        public Builder localeMode(OneSDKLocalConfig.LocaleMode localeMode) {
            mLocaleMode = localeMode;
            return this;
        }

        public OneSDKDevConfig build() {
            return new OneSDKDevConfig(this);
        }
    }
}
