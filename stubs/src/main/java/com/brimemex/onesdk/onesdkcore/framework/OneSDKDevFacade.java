/* Stand-in for part of the OneSDK framework (com.brimemex.onesdk, not served by any registry). */
package com.brimemex.onesdk.onesdkcore.framework;

/** The OneSDK login state of a channel: the account made from the channel's own login, or none. */
public class OneSDKDevFacade {
    private Account mAccount;

    public Account getAccount() {
        return mAccount;
    }

    void setAccount(Account account) {
        mAccount = account;
    }

    public static class Account {
        private final String mUserId;
        private final String mToken;

        Account(String userId, String token) {
            mUserId = userId;
            mToken = token;
        }

        public String getUserId() {
            return mUserId;
        }

        public String getToken() {
            return mToken;
        }
    }
}
