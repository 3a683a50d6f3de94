package com.evdavan.sdk.lite.params;

/**
 * A login with a verification code sent to a phone (in the dialling area countryId) or e-mail.
 */
public class AuthCodeLoginParams extends LoginParams {

    public String countryId;
    public String accountName;
    public String authCode;

    public AuthCodeLoginParams() {
        super(LiteLoginType.AUTH_CODE);
    }
}
