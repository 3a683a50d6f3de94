/* Stand-in for part of the OneSDK framework (com.brimemex.onesdk, not served by any registry). */
package com.brimemex.onesdk.onesdkcore.param;

/** One config value, kept as written and read in the type the caller asks for. */
public class Param {
    private final String mValue;

    public Param(String value) {
        mValue = value;
    }

    public int getIntValue() {
        return Integer.parseInt(mValue);
    }

    public boolean getBooleanValue() {
        return Boolean.parseBoolean(mValue);
    }

    public float getFloatValue() {
        return Float.parseFloat(mValue);
    }

    public String getStringValue() {
        return mValue;
    }
}
