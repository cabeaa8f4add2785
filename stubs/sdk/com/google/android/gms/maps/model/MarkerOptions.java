/* Stand-in for play-services-maps (see SupportMapFragment): what a new marker shows and where. */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class MarkerOptions implements Parcelable {
    private LatLng position;
    private String title;
    private String snippet;
    private int iconResourceId;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        // A null position is stored here, while the library throws IllegalArgumentException for
        // it.
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.iconResourceId = icon == null ? 0 : icon.resourceId;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The icon's drawable resource id, 0 for the default marker. */
    public int getIconResourceId() {
        return iconResourceId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(position, flags);
        dest.writeString(title);
        dest.writeString(snippet);
        dest.writeInt(iconResourceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MarkerOptions> CREATOR = new Creator<MarkerOptions>() {
        @Override
        public MarkerOptions createFromParcel(Parcel in) {
            MarkerOptions options = new MarkerOptions();
            options.position = in.readParcelable(LatLng.class.getClassLoader());
            options.title = in.readString();
            options.snippet = in.readString();
            options.iconResourceId = in.readInt();
            return options;
        }

        @Override
        public MarkerOptions[] newArray(int size) {
            return new MarkerOptions[size];
        }
    };
}
