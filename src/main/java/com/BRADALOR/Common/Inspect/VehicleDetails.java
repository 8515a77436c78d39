package com.BRADALOR.Common.Inspect;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Describes a single vehicle.
 */
public class VehicleDetails {
    private String m_make;              // Make of the vehicle.
    private String m_model;             // Model of the vehicle.
    private int m_year;                 // Vehicle's year.
    private String m_ownedBy;           // Who owns the vehicle.
    private DTDateTime m_firstOperatedOn;   // When was this vehicle first operated (if leased, lease start date).
    private boolean m_isLeased;                 // Is this vehicle leased.
    private String m_plate;                     // Plate number.
    private String m_plateState;                // Which state/province issued the plate number.
    private String m_plateCountry;              // Which country issued the plate number.
    private boolean m_updateComplete;        // True if we've gotten our vehicle details and have updated this structure.

    //==============================================================================================

    /**
     * Creates an empty, uninitialized object.
     */
    public VehicleDetails() {
        m_make = "";
        m_model = "";
        m_year = 0;
        m_ownedBy = "";
        // Defaults to the creation time, so an object that was never loaded still reports a date.
        m_firstOperatedOn = DTDateTime.now();
        m_isLeased = false;
        m_plate = "";
        m_plateState = "";
        m_plateCountry = "";
        m_updateComplete = false;
    }

    //==============================================================================================

    /**
     * @return This object as a semicolon delimited string.
     */
    public String toString() {
        // Keys must match those read by fromString() and set(); the date uses the DTDateTime
        // string form, which fromString() parses back.
        return "make=" + getMake() +
                ";modl=" + getModel() +
                ";year=" + getYear() +
                ";ownb=" + getOwnedBy() +
                ";fdo=" + getFirstOperatedOn() +
                ";leas=" + isLeased() +
                ";plate=" + getPlate() +
                ";state=" + getPlateState() +
                ";ctry=" + getPlateCountry();
    }

    //==============================================================================================

    /**
     * Sets values of this object from a previously saved string.
     * @param sStr String to import.
     */
    public void fromString(String sStr) {
        try {
            // A missing key loads the default given here, so fields absent from the string are
            // overwritten, unlike set(), which keeps them.
            setMake(StrUtils.getValueStartingWith(sStr, "make=", ";", ""));
            setModel(StrUtils.getValueStartingWith(sStr, "modl=", ";", ""));
            setYear(StrUtils.toInt(StrUtils.getValueStartingWith(sStr, "year=", ";", "0"), 0));
            setOwnedBy(StrUtils.getValueStartingWith(sStr, "ownb=", ";", ""));

            DTDateTime fdo = new DTDateTime();
            // A missing fdo falls back to a fixed early date; a date that fails to parse becomes
            // the current time.
            if (fdo.fromString(StrUtils.getValueStartingWith(sStr, "fdo=", ";", "1900-01-01 0:00:01"))) {
                setFirstOperatedOn(fdo);
            }
            else {
                setFirstOperatedOn(DTDateTime.now());
            }

            setLeased(StrUtils.toBoolean(StrUtils.getValueStartingWith(sStr, "leas=", ";", "false"), false));

            setPlate(StrUtils.getValueStartingWith(sStr, "plate=", ";", ""));
            setPlateState(StrUtils.getValueStartingWith(sStr, "state=", ";", ""));
            setPlateCountry(StrUtils.getValueStartingWith(sStr, "ctry=", ";", ""));
        }
        catch(Exception e) {
            SysLog.add(e, "VehicleDetails.fromString()");
        }
    }

    //==============================================================================================

    /**
     * Updates values of this object from a hashtable.
     * @param details Table to import values from.
     */
    public void set(Hashtable<String, String> details) {
        // Only keys present in the table are applied; other fields keep their current values.
        if (details.containsKey("make")) {
            setMake(details.get("make"));
        }
        if (details.containsKey("modl")) {
            setModel(details.get("modl"));
        }
        if (details.containsKey("year")) {
            // A null value for year, fdo or leas throws here; the other keys pass null straight
            // through to the setters.
            String tmp = details.get("year").trim();
            int year = StrUtils.toInt(tmp, 0);
            setYear(year);
        }
        if (details.containsKey("ownb")) {
            setOwnedBy(details.get("ownb"));
        }
        if (details.containsKey("fdo")) {
            String tmp = details.get("fdo").trim();
            DTDateTime fdo = new DTDateTime();
            if (fdo.fromString(tmp)) {
                setFirstOperatedOn(fdo);
            }
            else {
                setFirstOperatedOn(DTDateTime.now());
            }
        }
        if (details.containsKey("leas")) {
            String tmp = details.get("leas").trim();
            boolean isLeased = StrUtils.toBoolean(tmp, false);
            setLeased(isLeased);
        }
        if (details.containsKey("plate")) {
            setPlate(details.get("plate"));
        }
        if (details.containsKey("state")) {
            setPlateState(details.get("state"));
        }
        if (details.containsKey("ctry")) {
            setPlateCountry(details.get("ctry"));
        }

        // Set after any table, even an empty one, so a table with no known keys still marks the
        // update as complete.
        m_updateComplete = true;
    }

    //==============================================================================================

    /**
     * @return Information about this object. Used by the diag screen.
     */
    public Vector<String> getDiagStrings() {
        Vector<String> ret = new Vector<String>();
        ret.add("Make: " + getMake());
        ret.add("Model: " + getModel());
        ret.add("Year: " + getYear());
        ret.add("Owned by: " + getOwnedBy());
        // Leased is not listed here, though toString() includes it.
        ret.add("First Op On: " + getFirstOperatedOn());
        ret.add("Plate: " + getPlate());
        ret.add("State: " + getPlateState());
        ret.add("Country: " + getPlateCountry());

        return ret;
    }

    //==============================================================================================

    /**
     * @return True if we've retrieved vehicle details and have updated this structure and false if this hasn't happened yet.
     */
    public boolean isUpdateComplete() { return m_updateComplete; }

    /**
     * @return Vehicle's year.
     */
    public int getYear() { return m_year; }
    public void setYear(int value) { m_year = value; }

    /**
     * @return Make of the vehicle.
     */
    public String getMake() { return m_make; }
    public void setMake(String value) { m_make = value; }

    /**
     * @return Model of the vehicle.
     */
    public String getModel() { return m_model; }
    public void setModel(String value) { m_model = value; }

    /**
     * @return  When was this vehicle first operated (if leased, lease start date).
     */
    public DTDateTime getFirstOperatedOn() { return m_firstOperatedOn; }
    public void setFirstOperatedOn(DTDateTime value) { m_firstOperatedOn = value; }

    /**
     * @return Who owns the vehicle.
     */
    public String getOwnedBy() { return m_ownedBy; }
    public void setOwnedBy(String value) { m_ownedBy = value; }

    /**
     * @return True if this vehicle is leased, false otherwise.
     */
    public boolean isLeased() { return m_isLeased; }
    public void setLeased(boolean value) { m_isLeased = value; }

    /**
     * @return Plate number.
     */
    public String getPlate() { return m_plate; }
    public void setPlate(String value) { m_plate = value; }

    /**
     * @return Plate state.
     */
    public String getPlateState() { return m_plateState; }
    public void setPlateState(String value) { m_plateState = value; }

    /**
     * @return Plate country.
     */
    public String getPlateCountry() { return m_plateCountry; }
    public void setPlateCountry(String value) { m_plateCountry = value; }
}
