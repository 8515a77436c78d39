/*
 * Records an extra detail against a route and task as a mobile event: route id, task id, detail
 * id, a value, a completion number and optional custom parameters. toString writes them as a
 * Params list after the base driver part, and fromString reads the same keys back, each absent key
 * giving its default.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.Params;
import com.BRADALOR.Lib.StrUtils;

public class MEvTripDetail extends MobileEvent {

    private long m_routeID;
    private long m_taskID;
    private String m_detailID;
    private String m_value;
    private int m_cmpl;         // completion
    private String m_custom;    // custom parameters

    /**
     * Defaults are ids 0, detail id "0", completion 0, and "" for value and custom; going through
     * the setters means their null handling already applies here.
     */
    public MEvTripDetail(DTDateTime dt, String driverID) {
        super(dt, driverID);
        setEventType(MobileEventType.TripDetail);
        setRouteID(0);
        setTaskID(0);
        setDetailID("0");
        setValue("");
        setCmpl(0);
        setCustom("");
    }
    public MEvTripDetail(DTDateTime dt, String driverID, long routeID, long taskID, String detailID, String value, int cmpl, String custom) {
        this(dt, driverID);
        setRouteID(routeID);
        setTaskID(taskID);
        setDetailID(detailID);
        setValue(value);
        setCmpl(cmpl);
        setCustom(custom);
    }
    /**
     * Parses a stored body; the driver id starts as "" and comes from the "did=" value, and
     * syntaxVsn is not read.
     */
    public MEvTripDetail(DTDateTime dt, String body, byte syntaxVsn) {
        this(dt, "");
        fromString(body);
    }

    public String getEventSymbol() { return "TDT"; }

    public String toString() {
        Params params = new Params();
        params.add("rid", getRouteID());
        params.add("task", getTaskID());
        params.add("det", getDetailID());
        params.add("val", getValue());
        params.add("cmpl", getCmpl());
        // "cstm" is written only when there is custom content; because fromString defaults it to
        // "", a round trip still yields the same value.
        if (StrUtils.hasContent(getCustom())) {
            params.add("cstm", getCustom());
        }
        return super.toString() + ";" + params.toString();
    }
    public void fromString(String sStr) {
        super.fromString(sStr);
        setRouteID(StrUtils.getParseValue(sStr, "rid", 0));
        setTaskID(StrUtils.getParseValue(sStr, "task", 0));
        setDetailID(StrUtils.getParseValue(sStr, "det", "0"));
        setValue(StrUtils.getParseValue(sStr, "val", ""));
        setCmpl(StrUtils.getParseValue(sStr, "cmpl", 0));
        setCustom(StrUtils.getParseValue(sStr, "cstm", ""));
    }
    public String toFullString() {
        StringBuffer sb = new StringBuffer(super.toFullString());
        sb.append(";");
        sb.append(toString());
        return sb.toString();
    }

    // ==============================
    // getters/setters
    public long getRouteID() {
        return m_routeID;
    }
    public void setRouteID(long value) {
        m_routeID = value;
    }

    public long getTaskID() {
        return m_taskID;
    }
    public void setTaskID(long value) {
        m_taskID = value;
    }

    public String getDetailID() {
        return m_detailID;
    }
    /**
     * Stored as given, without the StrUtils.notNullStr pass that setValue and setCustom apply.
     */
    public void setDetailID(String value) {
        m_detailID = value;
    }
        
    public String getValue() {
        return m_value;
    }
    public void setValue(String value) {
        m_value = StrUtils.notNullStr(value);
    }
    
    public int getCmpl() {
        return m_cmpl;
    }
    public void setCmpl(int value) {
        m_cmpl = value;
    }
        
    public String getCustom() {
        return m_custom;
    }
    public void setCustom(String value) {
        m_custom = StrUtils.notNullStr(value);
    }

}
