package com.evdavan.sdk.bean;

/**
 * Real-name state: status 1 verified, 2 checking, 3 failed; the name, id number and contact given; the button to show (0-3) and the server text (HTML).
 */
public class UserIdentification {

    private int status;
    private String realName;
    private String idNumber;
    private String contactInfo;
    private boolean needCheck;
    private int button;
    private String msgRealName;
    /** The stored ID's age, sex (0/1/2) and civic type, which the account takes with its identification. */
    int realNameAge;
    int realNameSex;
    int realNameCivicType;

    public int getStatus() {
        return status;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public boolean isNeedCheck() {
        return needCheck;
    }

    public int getButton() {
        return button;
    }

    public String getMsgRealName() {
        return msgRealName;
    }
}
