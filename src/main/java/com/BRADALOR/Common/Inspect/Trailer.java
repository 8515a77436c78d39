package com.BRADALOR.Common.Inspect;

import android.os.Parcel;
import android.os.Parcelable;

import com.BRADALOR.Lib.StrUtils;

/**
 * Describes a single trailer
 */
public class Trailer implements Parcelable {
    private int m_trlType;
    private String m_name;
    private String m_plate;
    private String m_state;
    private String m_id;

    public static final Creator<Trailer> CREATOR = new Creator<Trailer>() {
        @Override
        public Trailer createFromParcel(Parcel in) {
            return new Trailer(in);
        }

        @Override
        public Trailer[] newArray(int size) {
            return new Trailer[size];
        }
    };

    /**
     * Simple ctor.
     */
    public Trailer() {
        this(0, "", "", "", "");
    }

    /**
     * Ctor.
     */
    public Trailer(int trlType, String name, String plate) {
        this(trlType, name, plate, "", "");
    }

    /**
     * Ctor.
     *
     * @param name The full name of this trailer.
     * @param plate The plate number, license or any other identification number used by the fleet to identify this unit.
     */
    public Trailer(int trlType, String name, String plate, String state, String id) {
        setType(trlType);
        setName(name);
        setPlate(plate);
        setState(state);
        setId(id);
    }

    //==============================================================================================

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read order in the Parcel constructor must match this write order exactly.
        dest.writeInt(m_trlType);
        dest.writeString(m_name);
        dest.writeString(m_plate);
        dest.writeString(m_state);
        dest.writeString(m_id);
    }

    /**
     * Fields are assigned directly, skipping the setters, so a negative type or null string read
     * from the parcel is kept as it is.
     */
    private Trailer(Parcel in) {
        m_trlType = in.readInt();
        m_name = in.readString();
        m_plate = in.readString();
        m_state = in.readString();
        m_id = in.readString();
    }

    //==============================================================================================

    /**
     * Returns this object as a # delimited string.
     *
     * @return A string representation of this object,
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(20);

        // Name comes first because fromString() needs only that token; the type is last so that
        // shorter lines still load.
        sb.append(m_name);
        sb.append("#");
        sb.append(m_plate);
        sb.append("#");
        sb.append(m_state);
        sb.append("#");
        sb.append(m_id);
        sb.append("#");
        sb.append(m_trlType);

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

        String name = "";
        String plate = "";
        String state = "";
        String id = "";
        int trlType = 0;

        // Trailers are joined with commas in Vehicles and fields with '#', so names containing ','
        // or '#' do not round-trip.
        String[] tokens = StrUtils.split(line, '#');
        if (tokens.length >= 1) {
            name = tokens[0];

            if (tokens.length >= 2) {
                plate = tokens[1];

                if (tokens.length >= 3) {
                    state = tokens[2];

                    if (tokens.length >= 4) {
                        id = tokens[3];

                        if (tokens.length >= 5) {
                            // A type that is not a number loads as 0, the general type.
                            trlType = StrUtils.toInt(tokens[4],0);
                        }
                    }
                }
            }
        }

        // Only a name is required; a failed load returns false and leaves every field unchanged.
        if (StrUtils.hasContent(name)) {
            setName(name);
            setPlate(plate);
            setState(state);
            setId(id);
            setType(trlType);
            ret = true;
        }

        return ret;
    }

    //==============================================================================================

    /**
     * @return Name of the trailer, plus the plate number enclosed in parentheses if there is a plate number.
     * If there is a state set and a plate number there, it's appended to the string after the plate number.
     */
    public String getFullName() {
        StringBuffer sb = new StringBuffer(m_name);
        if (StrUtils.hasContent(m_plate)) {
            sb.append(" (");
            sb.append(m_plate);
            sb.append(")");

            // The state is shown only together with a plate; a state without a plate is left out.
            if (StrUtils.hasContent(m_state)) {
                sb.append(" ");
                sb.append(m_state);
            }
        }
        return sb.toString();
    }

    //==============================================================================================

    /**
     * @return Type of this trailer.
     */
    public int getType() { return m_trlType; }
    public void setType(int value) {
        m_trlType = value;

        // Only negative values are replaced; types at or above TRLTYPE_COUNT are kept.
        if (m_trlType < 0) {
            m_trlType = TrailerTypes.TRLTYPE_GENERAL;
        }
    }

    /**
     * @return Full name of the trailer, without the plate number or the state.
     */
    public String getName() { return m_name; }
    public void setName(String value) {
        m_name = StrUtils.notNullStr(value);
    }

    /**
     * @return License plate number of the trailer.
     */
    public String getPlate() { return m_plate; }
    public void setPlate(String value) { m_plate = StrUtils.notNullStr(value); }

    /**
     * @return Plate state.
     */
    public String getState() { return m_state; }
    public void setState(String value) { m_state = StrUtils.notNullStr(value); }

    /**
     * @return Asset ID associated with this trailer.
     */
    public String getId() { return m_id; }
    public void setId(String value) { m_id = StrUtils.notNullStr(value); }
}
