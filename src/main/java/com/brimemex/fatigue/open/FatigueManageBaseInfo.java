/*
 * Fatigue state of one player, filled from the server answer's fields by name and handed on to the
 * task callbacks and the game. Getters and setters let code read and adjust a copy after parsing.
 * Several values come in pairs, a plain and an m-prefixed field, which are stored separately.
 */
package com.brimemex.fatigue.open;

/**
 * 健康系统基础信息, as the fatigue server sends it.
 * status 0 健康 / 1 不健康; bannedType 0 正常, 1 限时, 2 禁止登录, 5 未实名; realUser 1 已实名;
 * realNameAuthCategory 2 官方实名 (the SDK's own dialog), 1 渠道实名.
 */
public class FatigueManageBaseInfo {

    /**
     * A long, unlike the int app ids the tasks send, and settable only; nothing here reads it
     * back.
     */
    private long appId;
    private String userId;
    private String requestIp;
    private int status;
    /**
     * Has a setter only and is independent of status; setting one never changes the other. The
     * same holds for the mBannedType, mBannedReason and mBreakNotice pairs.
     */
    private int mStatus;
    /**
     * Minutes between two heartbeats; 5 until the server says otherwise.
     */
    private int heartbeatInterval = 5;
    /**
     * Tasks read this through getters.
     */
    private int bannedType;
    private int mBannedType;
    private String bannedReason;
    private String mBannedReason;
    /**
     * Both notice fields can only be written here.
     */
    private String breakNotice;
    private String mBreakNotice;
    private int realUser;
    private int accountType;
    private int civicType;
    private int age;
    private int gender;
    /**
     * Write-only in this class, with no getter.
     */
    private int dayOnlineDuration;
    /**
     * Neither this field nor wmAuthTips has a setter, so only the parsed answer fills them;
     * otherwise they stay 0 and null.
     */
    private int realNameAuthCategory;
    private String wmAuthTips;

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRequestIp() {
        return requestIp;
    }

    public void setRequestIp(String requestIp) {
        this.requestIp = requestIp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    /**
     * No range check, so a 0 or negative interval is stored as it is.
     */
    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    public int getBannedType() {
        return bannedType;
    }

    public void setBannedType(int bannedType) {
        this.bannedType = bannedType;
    }

    public void setMBannedType(int mBannedType) {
        this.mBannedType = mBannedType;
    }

    public String getBannedReason() {
        return bannedReason;
    }

    public void setBannedReason(String bannedReason) {
        this.bannedReason = bannedReason;
    }

    public void setMBannedReason(String mBannedReason) {
        this.mBannedReason = mBannedReason;
    }

    public void setBreakNotice(String breakNotice) {
        this.breakNotice = breakNotice;
    }

    public void setMBreakNotice(String mBreakNotice) {
        this.mBreakNotice = mBreakNotice;
    }

    public int getRealUser() {
        return realUser;
    }

    public void setRealUser(int realUser) {
        this.realUser = realUser;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getCivicType() {
        return civicType;
    }

    public void setCivicType(int civicType) {
        this.civicType = civicType;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setDayOnlineDuration(int dayOnlineDuration) {
        this.dayOnlineDuration = dayOnlineDuration;
    }

    public int getRealNameAuthCategory() {
        return realNameAuthCategory;
    }

    public String getWmAuthTips() {
        return wmAuthTips;
    }
}
