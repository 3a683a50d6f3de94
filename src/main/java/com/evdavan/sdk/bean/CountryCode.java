package com.evdavan.sdk.bean;

/**
 * A dialling area: id sent to the server, dial code ("86") and country name.
 */
public class CountryCode {

    private String countryId;
    private String code;
    private String country;

    public String getCountryId() {
        return countryId;
    }

    public String getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }
}
