/*
 * Records a vehicle association event: a type code limited to the five VEHTYPE values and a
 * tractor address string. toString appends "type=" and "bdaddr=" fields after the base "did="
 * part, and fromString reads each back by key up to the next ";", so an address containing ";"
 * would be cut short.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

public class MEvVehicle extends MobileEvent {

    public static final int VEHTYPE_UNKNOWN    = 0;
    public static final int VEHTYPE_TRACT_ON   = 1;
    public static final int VEHTYPE_TRACT_OFF  = 2;
    public static final int VEHTYPE_TRAIL_ON   = 3;
    public static final int VEHTYPE_TRAIL_OFF  = 4;

    private int m_type;         // vehicle type (tractor, trailer, etc.)
    private String m_tractorBdAddr;

    public MEvVehicle(DTDateTime dt, String driverID) {
        super(dt, driverID);
        setEventType(MobileEventType.Vehicle);
        m_type = VEHTYPE_UNKNOWN;
        m_tractorBdAddr = "";
    }
    public MEvVehicle(DTDateTime dt, String driverID, int type, String tractorBdAddr) {
        this(dt, driverID);
        m_type = type;
        m_tractorBdAddr = tractorBdAddr;
    }
    /**
     * Parses a stored body; the driver id comes from "did=", and syntaxVsn is not read.
     */
    public MEvVehicle(DTDateTime dt, String body, byte syntaxVsn) {
        this(dt, "");
        fromString(body);
    }

    public String getEventSymbol() { return "VEH"; }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(";");
        sb.append("type=");
        sb.append(getType());
        sb.append(";");
        sb.append("bdaddr=");
        sb.append(getTractorBdAddr());
        return sb.toString();
    }
    public void fromString(String sStr) {
        super.fromString(sStr);
        // A missing field yields "", which gives an empty address and, through the default of
        // StrUtils.toInt, VEHTYPE_UNKNOWN.
        setTractorBdAddr(StrUtils.getValueStartingWith(sStr, "bdaddr=", ";", ""));
        setType(StrUtils.getValueStartingWith(sStr, "type=", ";", ""));
    }
    public String toFullString() {
        StringBuffer sb = new StringBuffer(super.toFullString());
        sb.append(";");
        sb.append(toString());
        return sb.toString();
    }

    // ==============================
    // getters/setters
    public int getType() {
        return m_type;
    }
    /**
     * Anything outside 0 to 4 becomes VEHTYPE_UNKNOWN; for example 7 or -1 is stored as 0.
     */
    public void setType(int value) {
        m_type = value;
        if (m_type<0 || m_type>4) {m_type=VEHTYPE_UNKNOWN;}
    }
    public void setType(String value) {
        setType(StrUtils.toInt(value, 0));
    }
        
    public String getTractorBdAddr() {
        return m_tractorBdAddr;
    }
    /**
     * Surrounding whitespace is trimmed off before storing.
     */
    public void setTractorBdAddr(String value) {
        m_tractorBdAddr = value.trim();
    }

}
