/*
 * Holds one mobile message in the pipe-delimited form
 * type|vsn|senderName|senderKey|date|serviceID|code|body. fromString() parses that text into the
 * fields, and toString() rebuilds it. set() fills the fields from typed values instead, and
 * clear() supplies the defaults that fromString() starts from. After a parse the date stays as raw
 * text until getDate() first turns it into a DTDateTime and caches it; toString() calls getDate(),
 * so serializing a message resolves its date. For RSP messages, fromString() also pulls a numeric
 * resp= value out of the body.
 */
package com.BRADALOR.Common.Http;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

public class MobileMessage {
    public static final int SERVICEID_RT = 102;
    public static final int SERVICEID_HOS = 103;
    public static final String MTYP_EVENT = "EVT";
    public static final String MTYP_RESP = "RSP";

    private String m_msgType;
    private int m_vsn;
    private String m_senderName = "";
    private long m_senderKey;
    private DTDateTime m_date = null;
    /**
     * Raw date text from fromString(); it is non-null only until getDate() converts it.
     */
    private String m_dateString = null;
    private String m_sourceLine;
    /**
     * Service id and code are kept as text, so parsed values are stored unchanged; the getters
     * convert them with fallbacks.
     */
    private String m_serviceID;
    private String m_msgCode;
    private String m_msgBody;
    /**
     * Stays -1 unless an RSP message carrying a resp= entry is parsed; set() does not change it.
     */
    private int m_response;

    /**
     * True after set(), or after fromString() sees at least 8 fields.
     */
    private boolean m_valid;


    public MobileMessage() {
        this.clear();
    }

    public MobileMessage(String sourceLine) {
        this.fromString(sourceLine);
    }

    /**
     * Stores serviceId and msgCode as decimal text and trims the body; m_response and m_sourceLine
     * are left as they were.
     */
    public void set(String msgType, int vsn, String senderName, long senderKey, DTDateTime date, int serviceId, int msgCode, String msgBody) {
        m_msgType = StrUtils.notNullStr(msgType);
        m_vsn = vsn;
        m_senderName = StrUtils.notNullStr(senderName);
        m_senderKey = senderKey;
        m_dateString = null;
        m_date = date;
        m_serviceID = String.valueOf(serviceId);
        m_msgCode = String.valueOf(msgCode);
        m_msgBody = StrUtils.notNullStr(msgBody).trim();
        m_valid = true;
    }

    public void clear() {
        m_msgType = MTYP_EVENT;
        m_vsn = 1;
        m_senderName = "0-0";
        m_senderKey = 0;
        m_dateString = null;
        m_date = null;
        m_serviceID = String.valueOf(SERVICEID_RT);
        m_msgCode = "0";
        m_msgBody = "";
        m_response = -1;
        m_valid = false;
    }

    public boolean fromString(String sourceLine) {
        // The source line is stored before clear() runs, and clear() does not reset it, so it
        // survives the parse.
        m_sourceLine = StrUtils.notNullStr(sourceLine).trim();
        clear();
        try {
            // - type|vsn|senderName|senderKey|date|serviceID|code|body
            String[] tok = StrUtils.split(m_sourceLine, '|');
            // With fewer than 8 tokens the cleared defaults remain and the result is false; tokens
            // after index 7 are ignored.
            if (tok.length >= 8) {
                m_msgType = tok[0].toUpperCase();
                m_vsn = StrUtils.toInt(tok[1], 0);
                m_senderName = tok[2];
                m_senderKey = StrUtils.toLong(tok[3], 0);
                m_dateString = tok[4];
                // Left null so that getDate() builds the date from m_dateString on first use.
                m_date = null;
                m_serviceID = tok[5];
                m_msgCode = tok[6];
                m_msgBody = tok[7];

                if (m_msgType.equals(MTYP_RESP)) {
                    // - " resp=0;sysmil=20958359329;delt=0
                    String respText = StrUtils.getValueStartingWith(m_msgBody, "resp=", ";", "");
                    // If the body has no resp= entry, m_response stays -1; a value that is not
                    // numeric becomes 0xFF.
                    if (respText.length() > 0)
                        m_response = StrUtils.toInt(respText, 0xFF);
                }

                m_valid = true;
            }
        } catch (Exception e) {
            // m_valid is set only as the last step, so an exception returns false even though some
            // fields may already hold parsed values.
            SysLog.add(e, "MobileMessage.fromString");
        }
        return m_valid;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(m_msgType).append("|");
        sb.append(m_vsn).append("|");
        sb.append(m_senderName).append("|");
        sb.append(m_senderKey).append("|");
        // If no date was given, getDate() caches the current time, so the sysmil value appended
        // below uses the same instant.
        sb.append(getDate().toUniversalString()).append("|");
        sb.append(m_serviceID).append("|");
        sb.append(m_msgCode).append("|");
        sb.append(m_msgBody);
        // - add system milliseconds timestamp and time correction
        sb.append(String.format(";sysmil=%1$d;delt=%2$d", getDate().getTime(), DTDateTime.getCorrectionFix()));
        return sb.toString();
    }

    public String getSourceLine() {
        return m_sourceLine;
    }

    public void setSourceLine(String value) {
        m_sourceLine = value;
    }

    public String getMessageType() {
        return m_msgType;
    }

    public int getVsn() {
        return m_vsn;
    }

    public String getSenderName() {
        return m_senderName;
    }

    public long getSenderKey() {
        return m_senderKey;
    }

    // - When timestamp first parsed, we actually keep the string value. It will be converted to a DateTime only when asked for the result.
    public DTDateTime getDate() {
        // m_dateString is cleared after conversion, so later calls return the cached m_date
        // instead of parsing again.
        if (StrUtils.hasContent(m_dateString)) {
            // convert date string to a date value
            m_date = new DTDateTime(m_dateString);
        }
        if (m_date == null) {
            // still no date value, so we use now
            m_date = new DTDateTime();
        }
        m_dateString = null;
        return m_date;
    }

    public int getServiceID() {
        // Text that is not numeric falls back to SERVICEID_RT (102).
        return StrUtils.toInt(m_serviceID, SERVICEID_RT);
    }

    public int getMsgCode() {
        // A code that is not numeric falls back to 0.
        return StrUtils.toInt(m_msgCode, 0);
    }

    public String getMsgBody() {
        return m_msgBody;
    }

    public int getResponse() {
        return m_response;
    }

    public boolean isValid() {
        return m_valid;
    }
} //end class MobileMessage
