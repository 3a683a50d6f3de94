/*
 * Holds a played game's name, web address and last start time, read through getters and passed
 * between Android components as a Parcel; writeToParcel and CREATOR must agree on field order.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game the account played: its name, web address and when it was last started (ms).
 */
public class Game implements Parcelable {

    private String name;
    private String url;
    private long lastStartTime;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public long getLastStartTime() {
        return lastStartTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes name, url, then lastStartTime; createFromParcel reads in exactly this order, so
        // reordering either side scrambles the fields.
        dest.writeString(name);
        dest.writeString(url);
        dest.writeLong(lastStartTime);
    }

    public static final Creator<Game> CREATOR = new Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel in) {
            // There are no setters, so the creator fills the private fields directly.
            Game game = new Game();
            game.name = in.readString();
            game.url = in.readString();
            game.lastStartTime = in.readLong();
            return game;
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };
}
