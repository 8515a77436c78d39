/*
 * Base for all mobile events, holding the timestamp, numeric event type and driver id that every
 * subclass shares. Subclasses extend toString and fromString by calling these first, so the "did="
 * part always leads their body, while toFullString adds the "evt=" and "ts=" header that toString
 * leaves out.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

public abstract class MobileEvent {

    public static final byte STV_1 = 1;
    public static final byte STV_2 = 2;

    private DTDateTime m_timestamp;
    private int m_evType;
    private String m_driverID;

    /**
     * The type starts as Unknown; each subclass constructor shown replaces it right after this
     * call.
     */
    public MobileEvent(DTDateTime dt, String driverID) {
        setEventType(MobileEventType.Unknown);
        setTimestamp(dt);
        setDriverID(driverID);
    }

    public abstract String getEventSymbol();

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("did=");
        sb.append(getDriverID());
        return sb.toString();
    }
    public void fromString(String sStr) {
        setDriverID(StrUtils.getValueStartingWith(sStr, "did=", ";", ""));
    }
    public String toFullString() {
        StringBuffer sb = new StringBuffer();
        sb.append("evt=");
        sb.append(getEventType());
        sb.append(";");
        sb.append("ts=");
        sb.append(getTimestamp().toUniversalString());
        return sb.toString();
    }

    // ==============================
    // getters/setters
    public String getDriverID() {
        return m_driverID;
    }
    /**
     * Null becomes "" and surrounding whitespace is trimmed.
     */
    public void setDriverID(String value) {
        m_driverID = StrUtils.notNullStr(value).trim();
    }

    public int getEventType() {
        return m_evType;
    }
    public void setEventType(int value) {
        m_evType = value;
    }

    public DTDateTime getTimestamp() {
        return m_timestamp;
    }
    public void setTimestamp(long value) {
        m_timestamp = new DTDateTime(value);
    }
    /**
     * A null value means the current time; otherwise a new DTDateTime is built from the given
     * one's time value instead of keeping the caller's object.
     */
    public void setTimestamp(DTDateTime value) {
        if (value != null) {
            setTimestamp(value.getTime());
        } else {
            setTimestamp(DTDateTime.now().getTime());
        }
    }
    public void setTimestamp(int year, int month, int day, int hour, int minute, int second) {
        m_timestamp = new DTDateTime(year, month, day, hour, minute, second);
    }

}
