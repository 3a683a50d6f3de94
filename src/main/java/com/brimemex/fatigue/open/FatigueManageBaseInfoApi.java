/*
 * Enum singleton that hands out two cached default base-info objects, one for a passed check and
 * one for a rejected check. Each getter builds its object on the first call. On every call it then
 * overwrites only the user id and request IP and returns that same instance, so all callers share,
 * and can alter, one object per kind.
 */
package com.brimemex.fatigue.open;

/**
 * 健康系统基础信息管理者：创建健康系统相关的基础信息
 */
public enum FatigueManageBaseInfoApi {
    INSTANCE;

    /**
     * 默认健康系统基础信息
     * 健康系统检测通过的
     */
    private FatigueManageBaseInfo mPassFatigueManageBaseInfo;
    private FatigueManageBaseInfo mRejectFatigueManageBaseInfo;

    /**
     * 获取默认健康系统基础信息(可能会有参数为空或者不合理的，最好根据自己的业务动态修改)
     * 健康系统检测通过的
     */
    public FatigueManageBaseInfo getPassDefaultFatigueManageBaseInfo(String userId, String appId, String requestIp) {
        // The fields below are set only when the object is first created. If the first call passes
        // appId "123" and a later one passes "456", the app id stays 123.
        if (mPassFatigueManageBaseInfo == null) {
            mPassFatigueManageBaseInfo = new FatigueManageBaseInfo();
            try {
                // A non-numeric appId such as "abc" throws NumberFormatException. The stack trace
                // is printed, the app id stays unset, and the remaining defaults are still
                // applied.
                mPassFatigueManageBaseInfo.setAppId(Long.parseLong(appId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A status and banned type of zero mark a healthy, unrestricted user, per the codes
            // listed on channelFatigue.
            mPassFatigueManageBaseInfo.setStatus(0);
            mPassFatigueManageBaseInfo.setMStatus(0);
            mPassFatigueManageBaseInfo.setHeartbeatInterval(5);
            mPassFatigueManageBaseInfo.setBannedType(0);
            mPassFatigueManageBaseInfo.setMBannedType(0);
            mPassFatigueManageBaseInfo.setBannedReason("");
            mPassFatigueManageBaseInfo.setMBannedReason("");
            mPassFatigueManageBaseInfo.setRealUser(1);
            mPassFatigueManageBaseInfo.setAccountType(1);
            mPassFatigueManageBaseInfo.setBreakNotice("");
            mPassFatigueManageBaseInfo.setMBreakNotice("");
            mPassFatigueManageBaseInfo.setCivicType(1);
            mPassFatigueManageBaseInfo.setAge(18);
            mPassFatigueManageBaseInfo.setGender(0);
            mPassFatigueManageBaseInfo.setDayOnlineDuration(0);
        }
        mPassFatigueManageBaseInfo.setUserId(userId);
        mPassFatigueManageBaseInfo.setRequestIp(requestIp);
        return mPassFatigueManageBaseInfo;
    }

    /**
     * 获取默认健康系统基础信息
     * 健康系统检测不通过的
     */
    public FatigueManageBaseInfo getRejectDefaultFatigueManageBaseInfo(String userId, String appId, String requestIp) {
        if (mRejectFatigueManageBaseInfo == null) {
            mRejectFatigueManageBaseInfo = new FatigueManageBaseInfo();
            try {
                mRejectFatigueManageBaseInfo.setAppId(Long.parseLong(appId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Status 1 with banned type 2 marks an unhealthy user who is barred from logging in,
            // matching the codes documented on channelFatigue.
            mRejectFatigueManageBaseInfo.setStatus(1);
            mRejectFatigueManageBaseInfo.setMStatus(1);
            mRejectFatigueManageBaseInfo.setHeartbeatInterval(5);
            mRejectFatigueManageBaseInfo.setBannedType(2);
            mRejectFatigueManageBaseInfo.setMBannedType(2);
            mRejectFatigueManageBaseInfo.setBannedReason("健康系统参数或配置错误");
            mRejectFatigueManageBaseInfo.setMBannedReason("健康系统参数或配置错误");
            mRejectFatigueManageBaseInfo.setRealUser(0);
            mRejectFatigueManageBaseInfo.setAccountType(0);
            mRejectFatigueManageBaseInfo.setBreakNotice("");
            mRejectFatigueManageBaseInfo.setMBreakNotice("");
            mRejectFatigueManageBaseInfo.setCivicType(0);
            mRejectFatigueManageBaseInfo.setAge(0);
            mRejectFatigueManageBaseInfo.setGender(0);
            mRejectFatigueManageBaseInfo.setDayOnlineDuration(0);
        }
        // These are overwritten on every call, so a caller holding an earlier result also sees the
        // new user id.
        mRejectFatigueManageBaseInfo.setUserId(userId);
        mRejectFatigueManageBaseInfo.setRequestIp(requestIp);
        return mRejectFatigueManageBaseInfo;
    }
}
