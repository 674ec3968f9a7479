// Stand-in for the Brightcove Android player SDK (not served): a video's name, description and
// thumbnail, parcelable so it can be passed in fragment arguments.
package com.brightcove.player.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;
import java.net.URISyntaxException;

public class Video implements Parcelable {
    private final String name;
    private final String description;
    private final String thumbnail;

    public Video(String name, String description, String thumbnail) {
        this.name = name;
        this.description = description;
        this.thumbnail = thumbnail;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** The thumbnail address, or null when there is none or it is not a valid URI. */
    public URI getThumbnail() {
        if (thumbnail == null) {
            return null;
        }
        try {
            return new URI(thumbnail);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(thumbnail);
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source.readString(), source.readString(), source.readString());
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
