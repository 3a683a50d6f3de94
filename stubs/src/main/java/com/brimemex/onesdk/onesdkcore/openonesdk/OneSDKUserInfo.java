/* Stand-in for part of the OneSDK framework (com.brimemex.onesdk, not served by any registry). */
package com.brimemex.onesdk.onesdkcore.openonesdk;

import java.util.LinkedHashMap;
import java.util.Map;

/** The game's role: who plays, on which server zone, with which standing. */
public class OneSDKUserInfo {
    private String mRoleId;
    private String mRoleName;
    private String mLv;
    private int mZoneId;
    private String mZoneName;
    private String mPartyName;
    private String mBalance;
    private String mVip;
    private String mRoleCreateTime;
    private final Map<String, String> mExtendedFields = new LinkedHashMap<>();

    public String getRoleId() {
        return mRoleId;
    }

    public void setRoleId(String roleId) {
        mRoleId = roleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public void setRoleName(String roleName) {
        mRoleName = roleName;
    }

    public String getLv() {
        return mLv;
    }

    public void setLv(String lv) {
        mLv = lv;
    }

    public int getZoneId() {
        return mZoneId;
    }

    public void setZoneId(int zoneId) {
        mZoneId = zoneId;
    }

    public String getZoneName() {
        return mZoneName;
    }

    public void setZoneName(String zoneName) {
        mZoneName = zoneName;
    }

    public String getPartyName() {
        return mPartyName;
    }

    public void setPartyName(String partyName) {
        mPartyName = partyName;
    }

    public String getBalance() {
        return mBalance;
    }

    public void setBalance(String balance) {
        mBalance = balance;
    }

    public String getVip() {
        return mVip;
    }

    public void setVip(String vip) {
        mVip = vip;
    }

    public String getRoleCreateTime() {
        return mRoleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        mRoleCreateTime = roleCreateTime;
    }

    /** An extra field under its number and name; the same number again replaces it. */
    public void setExtendedField(int key, String name, String value) {
        mExtendedFields.put(key + ":" + name, value);
    }

    @Override
    public String toString() {
        return "roleId=" + mRoleId + " roleName=" + mRoleName + " lv=" + mLv + " zoneId=" + mZoneId
                + " zoneName=" + mZoneName + " partyName=" + mPartyName + " balance=" + mBalance
                + " vip=" + mVip + " roleCreateTime=" + mRoleCreateTime + " extended=" + mExtendedFields;
    }
}
