package com.BRADALOR.Common.Inspect;

import com.BRADALOR.Lib.StrUtils;

import java.util.Locale;

/**
 * Describes a single tractor.
 */
public class Tractor {
    private String m_address;
    private String m_group;
    private String m_name;
    private String m_plate;
    private int m_tgt;  // Target message identifier that follows the creation of an odometer event for this user.

    /**
     * Simple ctor.
     */
    public Tractor() {
        this("", "", "", "", 0);
    }

    /**
     * Ctor.
     *
     * @param address Primary asset address for this tractor.
     * @param group The local asset group this tractor belongs to.
     * @param name The full name of this tractor.
     * @param plate The plate number, license or any other identification number used by the fleet to identify this unit.
     * @param tgt Target message identifier that follows the creation of an odometer event for this user.
     */
    public Tractor(String address, String group, String name, String plate, int tgt) {
        setAddress(address);
        setGroup(group);
        setName(name);
        setPlate(plate);
        setTgt(tgt);
    }

    //==============================================================================================

    /**
     * Returns this object as a semicolon delimited string.
     *
     * @return A string representation of this object,
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(20);

        // Field order here sets the order fromString() reads back; change both together.
        sb.append(m_address);
        sb.append(";");
        sb.append(m_name);
        sb.append(";");
        sb.append(m_group);
        sb.append(";");
        sb.append(m_plate);
        sb.append(";");
        sb.append(m_tgt);

        return sb.toString();
    }

    //==============================================================================================

    /**
     * Loads from a string returned by a previous call to toString().
     *
     * @param line String to load from.
     * @see #toString()
     */
    public boolean fromString(String line) {
        boolean ret = false;
        String address = "";
        String group = "";
        String name = "";
        String plate = "";
        int tgt = 0;

        // A line holding both a slash and a semicolon is read as "address;name/group"; any plate
        // or tgt after it is ignored, so both stay empty or 0.
        if (line.indexOf('/') >= 0 && line.indexOf(';') >= 0) {
            // Name and group separated by a slash.
            String[] tokens = StrUtils.split(line, ';');
            if (tokens.length >= 2) {
                address = tokens[0];
                // If the second token has no slash, name stays empty and the whole load fails
                // below.
                String[] names = StrUtils.split(tokens[1], '/');
                if (names.length >= 2) {
                    name = names[0];
                    group = names[1];
                }
            }
        }
        else {
            // All fields separated by semicolons.
            String[] tokens = StrUtils.split(line, ';');
            if (tokens.length >= 2) {
                address = tokens[0];
                name = tokens[1];

                if (tokens.length >= 3) {
                    group = tokens[2];

                    if (tokens.length >= 4) {
                        plate = tokens[3];

                        if (tokens.length >= 5) {
                            // A tgt that is not a number loads as 0 and does not fail the line.
                            tgt = StrUtils.toInt(tokens[4], 0);
                        }
                    }
                }
            }
        }

        // Fields are applied only when address and name are both present, so a failed load leaves
        // the object unchanged and returns false.
        if (StrUtils.hasContent(address) && StrUtils.hasContent(name)) {
            setAddress(address);
            setGroup(group);
            setName(name);
            setPlate(plate);
            setTgt(tgt);
            ret = true;
        }

        return ret;
    }

    //==============================================================================================

    /**
     * @return Name of the tractor, plus the plate number enclosed in parentheses if there is a plate number.
     */
    public String getNameWithPlate() {
        StringBuffer sb = new StringBuffer(m_name);
        if (StrUtils.hasContent(m_plate)) {
            sb.append(" (");
            sb.append(m_plate);
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * @return Name of the tractor followed by the plate enclosed in parentheses if there is a plate number,
     * followed by a forward slash and the name of the group the tractor belongs to.
     */
    public String getFullName() {
        // The slash and group are always added, so an empty group still ends the result with "/".
        StringBuffer sb = new StringBuffer(getNameWithPlate());
        sb.append("/");
        sb.append(m_group);

        return sb.toString();
    }

    //==============================================================================================

    /**
     * @return Primary asset address used to identify this asset.
     */
    public String getAddress() { return m_address; }
    /**
     * Addresses are stored upper-cased with the root locale, so "ab1" and "AB1" give the same
     * stored address and the case mapping does not depend on the device language.
     */
    public void setAddress(String value) { m_address = StrUtils.notNullStr(value).toUpperCase(Locale.ROOT); }

    /**
     * @return Local asset group this tractor has been assigned to.
     */
    public String getGroup() { return m_group; }
    public void setGroup(String value) { m_group = StrUtils.notNullStr(value); }

    /**
     * @return Full name of the tractor, without the plate number or the group name.
     */
    public String getName() { return m_name; }
    public void setName(String value) {
        m_name = StrUtils.notNullStr(value);
    }

    /**
     * @return License plate number of the tractor.
     */
    public String getPlate() { return m_plate; }
    public void setPlate(String value) { m_plate = StrUtils.notNullStr(value); }

    /**
     * @return Target message identifier that follows the creation of an odometer event for this user.
     */
    public int getTgt() { return m_tgt; }
    public void setTgt(int value) { m_tgt = value; }
}
