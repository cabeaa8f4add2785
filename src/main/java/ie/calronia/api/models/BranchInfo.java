/*
 * Holds one entry of the branch list as plain strings plus one ATM flag, read back through getters
 * only. The class has no setters and no constructor taking values, so every field stays at its
 * default (null, or false for atm) unless something outside the class sets it by reflection.
 */
package ie.calronia.api.models;

/**
 * A branch or ATM as the bank's branch list answers it. Latitude and longitude come as decimal
 * strings; type holds "branch" for a branch (with or without an ATM, see atm) or "atm".
 */
public class BranchInfo {
    private String id;
    private String name;
    private String type;
    /**
     * hasAtm does not follow the get or is naming for a boolean, so tools that find properties by
     * JavaBeans getter names will not list this one.
     */
    private boolean atm;
    private String address;
    private String area;
    private String town;
    private String county;
    private String region;
    /**
     * A caller needing a number must parse it, and Double.parseDouble throws on null or on a blank
     * string.
     */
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
}
