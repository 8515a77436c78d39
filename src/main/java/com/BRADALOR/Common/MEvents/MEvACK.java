/*
 * Acknowledgement event with event type 35 and symbol ACK, carrying an integer type, a text and a
 * remark. toString writes these as the type, text and rem parameters after the base string, and
 * fromString reads them back, so the two round-trip through Params and StrUtils.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.Params;
import com.BRADALOR.Lib.StrUtils;

//1. type = 0 – unknown, 1 – trip, 2 – sms
//2. text = message text (e.g. text for message)
//3. rem = additional remark
public class MEvACK extends MobileEvent {
    /**
     * Highest valid type; setType maps anything outside 0..ACK_LAST to ACK_UNK.
     */
    private static final int ACK_LAST = 2;

    public static final int ACK_UNK = 0, ACK_TRIP = 1, ACK_SMS  = 2;

    private int m_type;
    private String m_text, m_remark;

    public MEvACK(DTDateTime dt, String driverID) {
        super(dt, driverID);
        setEventType(35);
        m_type   = ACK_UNK;
        m_text	 = "";
        m_remark = "";
    }

    public MEvACK(DTDateTime dt, String driverID, int type, String text, String remark) {
        this(dt, driverID);
        m_type	 = type;
        m_text	 = text;
        m_remark = remark;
    }

    /**
     * Starts from an empty driver ID, then fills the fields by parsing body.
     */
    public MEvACK(DTDateTime dt, String body, byte syntaxVsn) {
        this(dt, "");
        fromString(body);
    }

    @Override
    public String getEventSymbol() {
        return "ACK";
    }

    @Override
    public String toString() {
        Params par = new Params();
        par.add("type", 	getType());
        par.add("text", 	getText());
        par.add("rem", 		getRemark());
        return super.toString() + ";" + par.toString();
    }

    @Override
    public void fromString(String sStr) {
        super.fromString(sStr);
        // Missing keys give ACK_UNK and empty strings, and the parsed type still passes through
        // setType's range check.
        setType(StrUtils.getParseValue(sStr, "type", ACK_UNK));
        setText(StrUtils.getParseValue(sStr, "text", ""));
        setRemark(StrUtils.getParseValue(sStr, "rem", ""));
    }

    @Override
    public String toFullString() {
        // Base full string followed by this event's toString, which itself begins with the base
        // toString.
        StringBuffer sb = new StringBuffer(super.toFullString());
        sb.append(";");
        sb.append(toString());
        return sb.toString();
    }

    public int getType()			{ return m_type; }

    /**
     * For example, setType(5) or setType(-1) stores ACK_UNK (0).
     */
    public void setType(int value) {
        m_type = value;
        if (m_type < 0 || m_type > ACK_LAST) m_type = ACK_UNK;
    }

    public void setType(String value) {
        // Non-numeric text falls back to ACK_UNK through the toInt default.
        setType(StrUtils.toInt(value, ACK_UNK));
    }

    public String getText() {  return m_text; }
    public void setText(String value) {  m_text = value; }
    public String getRemark() {  return m_remark; }
    public void setRemark(String value) {  m_remark = value; }
}
