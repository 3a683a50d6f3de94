package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A forum section handed to a screen as an Intent extra; no caller reads its fields.
 */
public class Section implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            return new Section();
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
