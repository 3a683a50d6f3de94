package com.evdavan.sdk.lite.params;

import com.evdavan.sdk.bean.Account;

/**
 * A login with a stored account's user id and token.
 */
public class TokenLoginParams extends LoginParams {

    public Account account;

    public TokenLoginParams() {
        super(LiteLoginType.TOKEN);
    }
}
