/* Stand-in for part of the OneSDK framework (com.brimemex.onesdk, not served by any registry). */
package com.brimemex.onesdk.onesdkcore.openonesdk;

/** The player's real-name state as the channel knows it. */
public class OneSDKIdentification {
    public enum Sex {
        UNKNOWN, MALE, FEMALE
    }

    public enum CitizenType {
        UNIDENTIFICATION, MAINLAND, OVERSEAS
    }

    private boolean mCanIdentification;
    private boolean mHasIdentification;
    private int mAge;
    private Sex mSex = Sex.UNKNOWN;
    private CitizenType mCitizenType = CitizenType.UNIDENTIFICATION;

    public void setCanIdentification(boolean canIdentification) {
        mCanIdentification = canIdentification;
    }

    public void setHasIdentification(boolean hasIdentification) {
        mHasIdentification = hasIdentification;
    }

    public void setAge(int age) {
        mAge = age;
    }

    public void setSex(Sex sex) {
        mSex = sex;
    }

    public void setCitizenType(CitizenType citizenType) {
        mCitizenType = citizenType;
    }

    @Override
    public String toString() {
        return "canIdentification=" + mCanIdentification + " hasIdentification=" + mHasIdentification
                + " age=" + mAge + " sex=" + mSex + " citizenType=" + mCitizenType;
    }
}
