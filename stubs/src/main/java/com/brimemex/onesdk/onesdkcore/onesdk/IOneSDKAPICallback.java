/*
 * Stand-in for the OneSDK framework's callbacks to the game (com.brimemex.onesdk, not served by
 * any registry).
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

public interface IOneSDKAPICallback {
    interface IInitCallback {
        void onInitSucceed();

        void onInitFailed(String message);
    }

    interface ILoginCallback {
        void onLoginSucceed(String userId, String token);

        void onLoginCancelled();

        void onLoginFailed(String message);
    }

    interface ILogoutCallback {
        void onLogoutSucceed();

        void onLogoutFailed(String message);
    }

    interface ICompleteCallback {
        void onComplete();
    }

    interface IExitCallback {
        void onGameHasExitView();

        void onChannelHasExitView();
    }
}
