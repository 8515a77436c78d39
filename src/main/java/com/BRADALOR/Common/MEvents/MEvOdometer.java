/*
 * Represents an odometer event (type 24, symbol "ODM") holding a float reading, a mode, a trimmed
 * tractor address and an inspection state. All setters are private, so values enter only through
 * the constructors or fromString. toString writes odom, mode, bdaddr and insp after the base text,
 * and fromString reads the same keys back.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

public class MEvOdometer extends MobileEvent 
{

    public static final int OMODE_UNKNOWN = 0;
    public static final int OMODE_MANUAL = 1;
    public static final int OMODE_AUTO = 2;


    public static final int INSP_UNKNOWN = 0;
    public static final int INSP_YES = 1;
    public static final int INSP_NO = 2;

    private float m_odometer;
    private int m_mode;
    private String m_tractorBdAddr;
    private int m_insp;

    public MEvOdometer(DTDateTime dt, String driverID) {
        super(dt, driverID);
        setEventType(24);
        setOdometer(0.0F);
        setMode(OMODE_UNKNOWN);
        setTractorBdAddr("");
        setInspection(INSP_UNKNOWN);
    }

    public MEvOdometer(DTDateTime dt, String driverID, float odometer, int mode, String tractorBdAddr, int inspectionState) {
        this(dt, driverID);
        setOdometer(odometer);
        setMode(mode);
        setTractorBdAddr(tractorBdAddr);
        setInspection(inspectionState);
    }

    public MEvOdometer(DTDateTime dt, String body, byte syntaxVsn) {
        this(dt, "");
        fromString(body);
    }

    public String getEventSymbol() {
        return "ODM";
    }

    public float getOdometer() {
        return m_odometer;
    }

    private void setOdometer(float odometer) {
        m_odometer = odometer;
    }

    private void setOdometer(String odometer) {
        setOdometer(StrUtils.toFloat(odometer, 0.0F));
    }

    public int getMode() {
        return m_mode;
    }

    /**
     * Stored as given, so a mode outside the OMODE_ constants survives both the constructor and
     * fromString.
     */
    private void setMode(int mode) {
        m_mode = mode;
    }

    public String getTractorBdAddr() {
        return m_tractorBdAddr;
    }

    private void setTractorBdAddr(String tractorBdAddr) {
        if (tractorBdAddr != null) {
            m_tractorBdAddr = tractorBdAddr.trim();
        } else {
            m_tractorBdAddr = "";
        }
    }

    private int getInspection() {
        return m_insp;
    }

    private void setInspection(int inspectionState) {
        // Only 1 and 2 are kept; any other value, such as 7 or -1, becomes INSP_UNKNOWN (0).
        // Inspection is therefore always one of the three constants.
        if ((inspectionState == INSP_YES) || (inspectionState == INSP_NO)) {
            m_insp = inspectionState;
        } else {
            m_insp = INSP_UNKNOWN;
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());

        StrUtils.appendParameter(sb, "odom", getOdometer());
        StrUtils.appendParameter(sb, "mode", getMode());
        // Unlike the login and manifest events, bdaddr is written even when it is empty.
        StrUtils.appendParameter(sb, "bdaddr", getTractorBdAddr());
        StrUtils.appendParameter(sb, "insp", getInspection());
        return sb.toString();
    }

    public void fromString(String sStr) {
        super.fromString(sStr);
        setOdometer(StrUtils.getParseValue(sStr, "odom", 0f));
        // Each fallback matches the constructor default: 0 for the odometer, OMODE_UNKNOWN for
        // mode, "" for bdaddr and INSP_UNKNOWN for insp.
        setMode(StrUtils.getParseValue(sStr, "mode", 0));
        setTractorBdAddr(StrUtils.getParseValue(sStr, "bdaddr", ""));
        setInspection(StrUtils.getParseValue(sStr, "insp", 0));
    }

    public String toFullString() {
        StringBuffer sb = new StringBuffer(super.toFullString());
        sb.append(";");
        sb.append(toString());
        return sb.toString();
    }

}
