package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A forum theme handed to a screen as an Intent extra; no caller reads its fields.
 */
public class Theme implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Theme> CREATOR = new Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel in) {
            return new Theme();
        }

        @Override
        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };
}
