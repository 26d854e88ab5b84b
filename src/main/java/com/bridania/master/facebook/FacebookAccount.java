/*
 * Carries a Facebook user's id and name between Android components as a Parcelable, and builds the
 * profile picture URL from them.
 */
package com.bridania.master.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.Profile;

/**
 * A Facebook user passed between screens: id and name.
 */
public class FacebookAccount implements Parcelable {

    public final String id;
    public final String name;

    public FacebookAccount(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getPictureUrl(int width, int height) {
        // A Profile is made only to reuse the SDK's picture URI builder for this id and size.
        return new Profile(id, name).getProfilePictureUri(width, height).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<FacebookAccount> CREATOR = new Creator<FacebookAccount>() {
        @Override
        public FacebookAccount createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first string read is the id, matching
            // the order in writeToParcel.
            return new FacebookAccount(in.readString(), in.readString());
        }

        @Override
        public FacebookAccount[] newArray(int size) {
            return new FacebookAccount[size];
        }
    };
}
