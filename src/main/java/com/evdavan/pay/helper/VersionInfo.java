/*
 * Returns one fixed description built from literal SDK version, revision and build-time text,
 * joined by spaces.
 */
package com.evdavan.pay.helper;

public class VersionInfo {
    public static String getSdkVersionInfo() {
        StringBuilder sb = new StringBuilder("Acme sdk版本号：");
        sb.append("4.9.1");
        sb.append("   ");
        sb.append("GitVersion:").append("22f5389f");
        sb.append("   ");
        sb.append("BuildTime:").append("2021-01-05 17:04");
        return sb.toString();
    }

}
