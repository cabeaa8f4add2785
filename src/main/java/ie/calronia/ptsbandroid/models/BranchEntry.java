/*
 * Copies a branch from the API model into a holder that the app can sort, pass between screens and
 * mark with a distance. fromBranchInfo fills every field except distance, which stays 0 until
 * setDistance is called, so DistanceComparator gives a useful order only after distances are set.
 * Three comparators order lists by county, name or distance. The Parcel constructor and
 * writeToParcel carry an entry between components.
 */
package ie.calronia.ptsbandroid.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

import ie.calronia.api.models.BranchInfo;

/**
 * A branch or ATM as the app keeps it: the fields of the bank's BranchInfo plus the distance in km
 * from the user's last location (0 when unknown).
 */
public class BranchEntry implements Parcelable {

    private String id;
    private String name;
    private String type;
    private boolean atm;
    private String address;
    private String area;
    private String town;
    private String county;
    private String region;
    private String latitude;
    private String longitude;
    private String sortCode;
    private String telephone;
    private String fax;
    private String email;
    private String mondayHours;
    private String tuesdayHours;
    private String wednesdayHours;
    private String thursdayHours;
    private String fridayHours;
    private String saturdayHours;
    private String hoursNote;
    /**
     * Kilometres from the last known location; it is set from outside and does not come from
     * BranchInfo.
     */
    private float distance;

    /**
     * An empty entry for fromBranchInfo to fill; all fields start as null, false or 0.
     */
    public BranchEntry() {
    }

    /**
     * Copies field by field, so a null info throws NullPointerException; distance is left at 0.
     */
    public static BranchEntry fromBranchInfo(BranchInfo info) {
        BranchEntry entry = new BranchEntry();
        entry.id = info.getId();
        entry.name = info.getName();
        entry.type = info.getType();
        entry.atm = info.hasAtm();
        entry.address = info.getAddress();
        entry.area = info.getArea();
        entry.town = info.getTown();
        entry.county = info.getCounty();
        entry.region = info.getRegion();
        entry.latitude = info.getLatitude();
        entry.longitude = info.getLongitude();
        entry.sortCode = info.getSortCode();
        entry.telephone = info.getTelephone();
        entry.fax = info.getFax();
        entry.email = info.getEmail();
        entry.mondayHours = info.getMondayHours();
        entry.tuesdayHours = info.getTuesdayHours();
        entry.wednesdayHours = info.getWednesdayHours();
        entry.thursdayHours = info.getThursdayHours();
        entry.fridayHours = info.getFridayHours();
        entry.saturdayHours = info.getSaturdayHours();
        entry.hoursNote = info.getHoursNote();
        return entry;
    }

    /** By county, ignoring case; entries without a county go last. */
    public static class CountyComparator implements Comparator<BranchEntry> {
        @Override
        public int compare(BranchEntry a, BranchEntry b) {
            // Nulls are handled first because compareToIgnoreCase cannot take null: null against
            // null gives 0, null against a county gives 1 and a county against null gives -1,
            // which puts nulls last.
            if (a.county == null || b.county == null) {
                return a.county == null ? (b.county == null ? 0 : 1) : -1;
            }
            return a.county.compareToIgnoreCase(b.county);
        }
    }

    /** By name, ignoring case; entries without a name go last. */
    public static class NameComparator implements Comparator<BranchEntry> {
        @Override
        public int compare(BranchEntry a, BranchEntry b) {
            // The same null rule as CountyComparator, applied to the name.
            if (a.name == null || b.name == null) {
                return a.name == null ? (b.name == null ? 0 : 1) : -1;
            }
            return a.name.compareToIgnoreCase(b.name);
        }
    }

    /** Nearest first. */
    public static class DistanceComparator implements Comparator<BranchEntry> {
        @Override
        public int compare(BranchEntry a, BranchEntry b) {
            // Float.compare gives a total order, so equal distances return 0 and entries still at
            // 0 come first.
            return Float.compare(a.distance, b.distance);
        }
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getType() { return type; }
    public boolean hasAtm() { return atm; }
    public String getAddress() { return address; }
    public String getArea() { return area; }
    public String getTown() { return town; }
    public String getCounty() { return county; }
    public String getRegion() { return region; }
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
    public String getSortCode() { return sortCode; }
    public String getTelephone() { return telephone; }
    public String getFax() { return fax; }
    public String getEmail() { return email; }
    public String getMondayHours() { return mondayHours; }
    public String getTuesdayHours() { return tuesdayHours; }
    public String getWednesdayHours() { return wednesdayHours; }
    public String getThursdayHours() { return thursdayHours; }
    public String getFridayHours() { return fridayHours; }
    public String getSaturdayHours() { return saturdayHours; }
    public String getHoursNote() { return hoursNote; }

    public float getDistance() { return distance; }

    public void setDistance(float distance) { this.distance = distance; }

    /**
     * Reads in exactly the order writeToParcel writes: the 21-string array by position, then atm
     * as an int, then distance. Any change to one side must be made on the other.
     */
    protected BranchEntry(Parcel in) {
        String[] s = in.createStringArray();
        id = s[0]; name = s[1]; type = s[2]; address = s[3]; area = s[4]; town = s[5]; county = s[6];
        region = s[7]; latitude = s[8]; longitude = s[9]; sortCode = s[10]; telephone = s[11]; fax = s[12];
        email = s[13]; mondayHours = s[14]; tuesdayHours = s[15]; wednesdayHours = s[16]; thursdayHours = s[17];
        fridayHours = s[18]; saturdayHours = s[19]; hoursNote = s[20];
        // atm is written as 1 or 0, and any non-zero int reads back as true.
        atm = in.readInt() != 0;
        distance = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array's positions are the contract with the constructor: for example, index 3 is
        // address, 6 is county and 20 is hoursNote.
        dest.writeStringArray(new String[] {id, name, type, address, area, town, county, region, latitude,
                longitude, sortCode, telephone, fax, email, mondayHours, tuesdayHours, wednesdayHours,
                thursdayHours, fridayHours, saturdayHours, hoursNote});
        dest.writeInt(atm ? 1 : 0);
        dest.writeFloat(distance);
    }

    @Override
    public int describeContents() {
        // 0, because the entry holds no file descriptors.
        return 0;
    }

    /**
     * The framework uses CREATOR to rebuild entries, and arrays of entries, from a Parcel.
     */
    public static final Creator<BranchEntry> CREATOR = new Creator<BranchEntry>() {
        @Override
        public BranchEntry createFromParcel(Parcel in) {
            return new BranchEntry(in);
        }

        @Override
        public BranchEntry[] newArray(int size) {
            return new BranchEntry[size];
        }
    };
}
