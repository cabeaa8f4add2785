/*
 * Carries a three-line list row between screens in a Parcel. writeToParcel writes title, icon,
 * both subtitles, the match mode and the arrow flag in that order, and the Parcel constructor
 * reads them back in the same order; CREATOR only calls that constructor. The enum travels as its
 * ordinal and the boolean as an int.
 */
package ie.calronia.ptsbandroid.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of a three-line list: a title, an icon (-1 for none) and two subtitles, any of which may be
 * null. The match mode says whether the row keeps the list's minimum row height.
 */
public class SearchResultItem implements Parcelable {

    /**
     * Parcels store this by ordinal, so reordering or inserting constants changes what a parcel
     * written earlier reads back as.
     */
    public enum MatchMode {
        DONT_ENFORCE
    }

    private final String title;
    private final int iconRes;
    private final String subtitle1;
    private final String subtitle2;
    private final MatchMode matchMode;
    private final boolean hasRightArrow;

    public SearchResultItem(String title, int iconRes, String subtitle1, String subtitle2, MatchMode matchMode, boolean hasRightArrow) {
        this.title = title;
        this.iconRes = iconRes;
        this.subtitle1 = subtitle1;
        this.subtitle2 = subtitle2;
        this.matchMode = matchMode;
        this.hasRightArrow = hasRightArrow;
    }

    public String getTitle() { return title; }
    public int getIconRes() { return iconRes; }
    public String getSubtitle1() { return subtitle1; }
    public String getSubtitle2() { return subtitle2; }
    public MatchMode getMatchMode() { return matchMode; }
    public boolean hasRightArrow() { return hasRightArrow; }

    protected SearchResultItem(Parcel in) {
        title = in.readString();
        iconRes = in.readInt();
        subtitle1 = in.readString();
        subtitle2 = in.readString();
        // The stored ordinal indexes values(); with the single constant only 0 is valid, and any
        // other number throws ArrayIndexOutOfBoundsException.
        matchMode = MatchMode.values()[in.readInt()];
        // Written as 1 or 0; any nonzero value reads as true.
        hasRightArrow = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(iconRes);
        dest.writeString(subtitle1);
        dest.writeString(subtitle2);
        // ordinal() is called on the field, so a row built with a null match mode throws
        // NullPointerException when it is parcelled.
        dest.writeInt(matchMode.ordinal());
        dest.writeInt(hasRightArrow ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchResultItem> CREATOR = new Creator<SearchResultItem>() {
        @Override
        public SearchResultItem createFromParcel(Parcel in) {
            return new SearchResultItem(in);
        }

        @Override
        public SearchResultItem[] newArray(int size) {
            return new SearchResultItem[size];
        }
    };
}
