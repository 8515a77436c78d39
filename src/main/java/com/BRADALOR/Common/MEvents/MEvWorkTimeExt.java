/*
 * Records a work-time extension event as a type plus a detail whose meaning depends on the type:
 * adverse condition kind, oilfield wait start or end, or deferral day. It serializes as "type="
 * and "detail=" after the base driver part and is parsed back by key. For the remarks graph it
 * implements iGraphRemark: getTitleLabel builds the heading, partly from the static getLabel, and
 * getBodyLabel the line under it. Neither type nor detail is range-checked, so every label method
 * carries a fallback for unknown codes.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

public class MEvWorkTimeExt extends MobileEvent implements iGraphRemark {

    // Types
    public static final int WTX_ADV_CONDITION = 0;
    public static final int WTX_BIG_DAY = 1;
    public static final int WTX_EMERGENCY = 2;
    public static final int WTX_OILFIELD_WAIT = 3;
    public static final int WTX_CAN_OFF_DUTY_DEFFERAL = 4;
    // Adverse conditions (details)
    public static final int ACD_OTHER = 0;
    public static final int ACD_RAIN = 1;
    public static final int ACD_SNOW = 2;
    public static final int ACD_ICE = 3;
    public static final int ACD_FOG = 4;
    // Oilfield waits (details)
    public static final int OIL_WAIT_END = 0;
    public static final int OIL_WAIT_START = 1;
    // Canadian off-duty deferral (details)
    public static final int CAN_OFF_DUTY_DEFERRAL_DAY_1 = 0;
    public static final int CAN_OFF_DUTY_DEFERRAL_DAY_2 = 1;

    private int m_type;
    private int m_detail;

    /**
     * Defaults to WTX_ADV_CONDITION with detail 0, which getLabel reads as "Other".
     */
    public MEvWorkTimeExt(DTDateTime dt, String driverID) {
        super(dt, driverID);
        setEventType(MobileEventType.WorkTimeExt);
        setType(WTX_ADV_CONDITION);
        setDetail(0);
    }
    /**
     * Detail keeps the 0 set by the delegated constructor.
     */
    public MEvWorkTimeExt(DTDateTime dt, String driverID, int type) {
        this(dt, driverID);
        setType(type);
    }
    public MEvWorkTimeExt(DTDateTime dt, String driverID, int type, int detail) {
        this(dt, driverID);
        setType(type);
        setDetail(detail);
    }
    public MEvWorkTimeExt(DTDateTime dt, String body, byte syntaxVsn) {
        this(dt, "");
        fromString(body);
    }

    /**
     * Type 4 (WTX_CAN_OFF_DUTY_DEFFERAL) and any undeclared type both fall to "X??".
     */
    public String getEventSymbol() {
        String ret;
        switch (getType()) {
            case WTX_BIG_DAY:           ret = "XBD"; break;
            case WTX_ADV_CONDITION:     ret = "XAC"; break;
            case WTX_EMERGENCY:         ret = "XEM"; break;
            case WTX_OILFIELD_WAIT:     ret = "XOI"; break;
            default:                    ret = "X??"; break;
        }
        return ret;
    }

    /**
     * Static, so it labels any type/detail pair without an instance. Example: (0, 3) gives "Ice";
     * (0, 9) gives "" because the inner switch has no default; (3, 5) gives "End Oilfield site
     * wait", as every oilfield detail other than start counts as end; type 4 falls to "C?".
     */
    public static String getLabel(int type, int detail) {
        String ret = "";
        switch (type) {
            case WTX_ADV_CONDITION:
                {
                    switch (detail) {
                        case ACD_RAIN:          ret = "Rain"; break;
                        case ACD_SNOW:          ret = "Snow"; break;
                        case ACD_ICE:           ret = "Ice"; break;
                        case ACD_FOG:           ret = "Fog"; break;
                        case ACD_OTHER:         ret = "Other"; break;
                    }
                } break;
            case WTX_BIG_DAY:
                {
                    ret = "Big Day";
                } break;
            case WTX_OILFIELD_WAIT:
                {
                    switch (detail) {
                        case OIL_WAIT_START:    ret = "Start Oilfield site wait"; break;
                        default:                ret = "End Oilfield site wait"; break;
                    }
                } break;
            case WTX_EMERGENCY:
                {
                    ret = "Emergency";
                } break;
            default:
                {
                    ret = "C?";
                } break;
        }
        return ret;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(";");
        sb.append("type=");
        sb.append(getType());
        sb.append(";");
        sb.append("detail=");
        sb.append(getDetail());
        return sb.toString();
    }
    public void fromString(String sStr) {
        super.fromString(sStr);
        setType(StrUtils.getValueStartingWith(sStr, "type=", ";", ""));
        setDetail(StrUtils.getValueStartingWith(sStr, "detail=", ";", ""));
    }
    public String toFullString() {
        StringBuffer sb = new StringBuffer(super.toFullString());
        sb.append(";");
        sb.append(toString());
        return sb.toString();
    }

//// iGraphRemark interface
    public String getTitleLabel() {
        StringBuffer sb = new StringBuffer();
        switch (getType()) {
            case WTX_ADV_CONDITION:     {sb.append("Adverse Conditions - "); sb.append(getLabel(getType(), getDetail()));} break;
            case WTX_OILFIELD_WAIT:     {sb.append("Oilfield Well Site");} break;
            case WTX_CAN_OFF_DUTY_DEFFERAL: {sb.append("Canadian Off-duty Deferral");} break;
            default:                    {sb.append(getLabel(getType(), getDetail()));} break;
        }
        return sb.toString();
    }
    /**
     * Oilfield and deferral return straight from their inner switch, choosing by detail: any
     * detail but OIL_WAIT_START reads "Exemption End" and any but DAY_1 reads "Day 2". Undeclared
     * types give "...".
     */
    public String getBodyLabel() {
        String ret;
        switch (getType()) {
            case WTX_ADV_CONDITION:      ret = "Extended hours of driving"; break;
            case WTX_BIG_DAY:            ret = "Extended hours on duty"; break;
            case WTX_EMERGENCY:          ret = "Can complete trip"; break;
            case WTX_OILFIELD_WAIT:
                {
                    switch (getDetail()) {
                        case OIL_WAIT_START:   return "Exemption Start";
                        default:               return "Exemption End";
                    }
                }
            case WTX_CAN_OFF_DUTY_DEFFERAL:
                {
                    switch (getDetail()) {
                        case CAN_OFF_DUTY_DEFERRAL_DAY_1:   return "Day 1";
                        default:                            return "Day 2";
                    }
                }
            default:                        ret = "..."; break;
        }
        return ret;
    }

//// Getters/setters
    public int getType() {
        return m_type;
    }
    /**
     * Stored without any range check, so unknown values reach the fallback labels.
     */
    public void setType(int value) {
        m_type = value;
    }
    public void setType(String value) {
        setType(StrUtils.toInt(value, 0));
    }
    
    public int getDetail() {
        return m_detail;
    }
    public void setDetail(int value) {
        m_detail = value;
    }
    /**
     * Text that StrUtils.toInt cannot read, such as the "" fromString passes for a missing key,
     * becomes 0.
     */
    public void setDetail(String value) {
        setDetail(StrUtils.toInt(value, 0));
    }
        
}
