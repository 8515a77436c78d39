/*
 * Represents a manifest event (type 30) that carries a number, a manifest type, an optional
 * tractor address and a route ID. Both public field constructors pass through the private one,
 * which sets type simple, empty strings and route ID 0, and then override what they supply. The
 * route constructor switches the type to MANTYPE_ROUTE_NO. The type chooses both the event symbol
 * and the display label, and toString and fromString exchange the fields as the type, mno, bdaddr
 * and rid keys after the base event text.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

public class MEvManifest extends MobileEvent {

    public static final int MANTYPE_SIMPLE = 0;
    public static final int MANTYPE_ROUTE_NO = 1;

    private int m_manType;
    private String m_number;
    private String m_tractorBdAddr;

    /**
     * Set only by the route constructor or by fromString; the other constructors leave it at 0.
     */
    private long m_routeId;

    private MEvManifest(DTDateTime dt, String driverID) {
        super(dt, driverID);
        setEventType(30);
        setNumber("");
        setTractorBdAddr("");
        setManifestType(MANTYPE_SIMPLE);
        setRouteId(0);
    }

    public MEvManifest(DTDateTime dt, String driverID, String manifestNo, String tractorBdAddr) {
        this(dt, driverID);
        setNumber(manifestNo);
        setManifestType(MANTYPE_SIMPLE);
        setTractorBdAddr(tractorBdAddr);
    }

    public MEvManifest(DTDateTime dt, String driverID, String routeNo, String tractorBdAddr, long routeId) {
        this(dt, driverID);
        setNumber(routeNo);
        setManifestType(MANTYPE_ROUTE_NO);
        setTractorBdAddr(tractorBdAddr);
        setRouteId(routeId);
    }

    public MEvManifest(DTDateTime dt, String body, byte syntaxVsn) {
        this(dt, "");
        fromString(body);
    }

    public int getManifestType() {
        return m_manType;
    }

    /**
     * No range check is made: any int is stored, and getEventSymbol and getLabel fall back for
     * values other than 0 and 1.
     */
    public void setManifestType(int manType) {
        m_manType = manType;
    }

    public String getNumber() {
        return m_number;
    }

    public void setNumber(String manifestNo) {
        if (manifestNo != null) {
            m_number = manifestNo.trim();
        } else {
            m_number = "";
        }
    }

    public String getTractorBdAddr() {
        return m_tractorBdAddr;
    }

    public void setTractorBdAddr(String tractorBdAddr) {
        if (tractorBdAddr != null) {
            m_tractorBdAddr = tractorBdAddr.trim();
        } else {
            m_tractorBdAddr = "";
        }
    }

    public long getRouteId() {
        return m_routeId;
    }

    public void setRouteId(long routeId) {
        m_routeId = routeId;
    }

    public String getEventSymbol() {
        // Unknown types keep "MN?". For example, type 2 gives "MN?", while 0 gives "MNS" and 1
        // gives "MNR".
        String ret = "MN?";
        switch (getManifestType()) {
            case MANTYPE_SIMPLE:
                ret = "MNS";
                break;
            case MANTYPE_ROUTE_NO:
                ret = "MNR";
                break;
        }
        return ret;
    }

    public static String getLabel(int manType) {
        String ret;
        switch (manType) {
            case MANTYPE_SIMPLE:
                ret = "Manifest No";
                break;
            case MANTYPE_ROUTE_NO:
                ret = "Route No";
                break;
            // Any type other than 0 or 1 gets the generic label.
            default:
                ret = "Number";
        }
        return ret;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(";type=" + getManifestType());
        sb.append(";mno=" + getNumber());

        if (!StrUtils.isEmpty(m_tractorBdAddr)) {
            sb.append(";bdaddr=" + getTractorBdAddr());
        }

        // A zero or negative ID is left out and reads back as 0. For example, routeId 0 from the
        // simple constructor adds nothing, while 42 adds ";rid=42".
        if (getRouteId() > 0) {
            sb.append(";rid=" + getRouteId());
        }

        return sb.toString();

    }

    public void fromString(String sStr) {
        super.fromString(sStr);
        setManifestType(StrUtils.getParseValue(sStr, "type", MANTYPE_SIMPLE));
        setNumber(StrUtils.getParseValue(sStr, "mno", ""));
        setTractorBdAddr(StrUtils.getParseValue(sStr, "bdaddr", ""));
        setRouteId(StrUtils.getParseValue(sStr, "rid", 0L));
    }

    public String toFullString() {
        StringBuffer sb = new StringBuffer(super.toFullString());
        sb.append(";");
        sb.append(toString());
        return sb.toString();
    }

}
