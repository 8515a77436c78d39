/*
 * Represents one short message exchanged with a driver as a mobile event: message id, subtype,
 * detail, a flag word and text. toString writes the base "did=" part plus a Params list (smid,
 * type, detail, flag, text), and fromString reads the same keys back, also accepting a "ct"
 * creation time. Read and answered state live only as bits of m_flags, and isRead, isAnswered,
 * getLabel and toDiagString all derive from that word.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.NumUtils;
import com.BRADALOR.Lib.Params;
import com.BRADALOR.Lib.StrUtils;

public class MEvSMS extends MobileEvent {

    // Subtypes
    public static final int SMT_UNK             = 0;    // Unknown
    public static final int SMT_SRV_INFO        = 1;    // Informational only
    public static final int SMT_SRV_BCAST       = 2;    // Broadcast/mass routed
    public static final int SMT_SRV_QST_YESNO   = 3;    // yes-no question
    public static final int SMT_SRV_QST_CANNED  = 4;    // predefined answer question
    public static final int SMT_SRV_QST_TEXT    = 5;    // free text question
    /**
     * Values from 100 up form a separate range; only 3, 4 and 5 make needsAnswer true.
     */
    public static final int SMT_DRV_READ_CONF   = 100;  // Reading confirmation
    public static final int SMT_DRV_MESSAGE     = 101;  // General informational message
    public static final int SMT_DRV_ASW_YESNO   = 103;  // Yes/No answer
    public static final int SMT_DRV_ASW_CANNED  = 104;  // Predefined answer
    public static final int SMT_DRV_ASW_TEXT    = 105;  // Free text answer
    public static final int SMT_DRV_RCVD_CONF   = 200;  // Received confirmation
    // Flag bits
    private static final int SMFLAG_BIT_CONF_READ_REQUIRED = 0;     //read confirmation requested
    /**
     * These are bit positions in m_flags, used through NumUtils; bit 0 is only tested here and has
     * no setter.
     */
    private static final int SMFLAG_BIT_IS_READ = 1;
    private static final int SMFLAG_BIT_IS_ANSWERED = 2;

    /**
     * Zero means no id: SMSLog.addEvent skips its duplicate lookup for it and passes such a
     * message straight to EventsLog.addEvent.
     */
    private long m_smID;        // message id
    private int m_type;
    private int m_detail;
    private int m_flags;
    private String m_text;

    public MEvSMS(DTDateTime dt, String driverID) {
        super(dt, driverID);
        setEventType(MobileEventType.SMS);
        m_smID = 0;
        m_type = 0;
        m_detail = 0;
        m_flags = 0;
        m_text = "";
    }
    public MEvSMS(DTDateTime dt, String driverID, long smID, int type, int detail, int flags, String text) {
        this(dt, driverID);
        m_smID = smID;
        m_type = type;
        m_detail = detail;
        m_flags = flags;
        m_text = text;
    }
    /**
     * Parses a stored body; the driver id starts as "" and is then replaced by the "did=" value,
     * and syntaxVsn is not read.
     */
    public MEvSMS(DTDateTime dt, String body, byte syntaxVsn) {
        this(dt, "");
        fromString(body);
    }

    public String getEventSymbol() { return "SMS"; }

    public String toString() {
        Params params = new Params();
        params.add("smid", getSmID());
        params.add("type", getType());
        params.add("detail", getDetail());
        params.add("flag", getFlags());
        params.add("text", getText());
        return super.toString() + ";" + params.toString();
    }
    /**
     * A key missing from sStr resets its field to 0 or "" rather than keeping the old value;
     * SMSLog updates an existing message this way from another message's toString.
     */
    public void fromString(String sStr) {
        super.fromString(sStr);
        setSmID(StrUtils.getParseValue(sStr, "smid", 0L));
        setType(StrUtils.getParseValue(sStr, "type", 0));
        setDetail(StrUtils.getParseValue(sStr, "detail", 0));
        setFlags(StrUtils.getParseValue(sStr, "flag", 0));
        setText(StrUtils.getParseValue(sStr, "text", ""));
        // The timestamp is replaced only when a "ct" value parses; toString never writes "ct", so
        // a round trip keeps the constructor's time.
        DTDateTime ct = DTUtils.getParseValue(sStr, "ct", null); // creation time, overrides the timestamp if present
        if (ct != null) {
            setTimestamp(ct);
        }
    }

    /**
     * Builds a list line: local HH:mm, a three-character marker column, then the text. An unread,
     * unanswered yes-no question gives "14:05 *a " plus text; a read, answered one gives "14:05
     * " plus text.
     */
    public String getLabel() {
        StringBuffer sb = new StringBuffer(50);
        sb.append(TPMGlobals.toLocal(getTimestamp()).toString("HH:mm "));
        int spaces = 3; //approx. max size of created symbols (to keep alignment)
        if (!isRead()) {
            sb.append("*");
            spaces--;
        }
        // Only question subtypes can show "a", so an unanswered informational message gets no
        // marker.
        if (!isAnswered() && needsAnswer()) {
            sb.append("a");
            spaces--;
        }
        while (spaces > 0) {
            sb.append(" ");
            spaces--;
        }
        sb.append(StrUtils.left(getText(), 100));
        return sb.toString();
    }
    /**
     * Gives "evt=..;ts=.." from the base, then this class's toString with the driver id and the
     * Params list.
     */
    public String toFullString() {
        StringBuffer sb = new StringBuffer(super.toFullString());
        sb.append(";");
        sb.append(toString());
        return sb.toString();
    }
    public String toDiagString() {
        StringBuffer sb = new StringBuffer();
        sb.append("(t:"); sb.append(getType());
        sb.append(" d:"); sb.append(getDetail());
        sb.append(" f:"); sb.append(getFlags());
        sb.append(" r?"); sb.append(StrUtils.bTo01Str(isRead()));
        sb.append(" a?"); sb.append(StrUtils.bTo01Str(isAnswered()));
        sb.append(")");
        return sb.toString();
    }

    // ==============================
    // getters/setters
    public int getType() {
        return m_type;
    }
    /**
     * Negative values become SMT_UNK; any other number, declared above or not, is kept.
     */
    public void setType(int value) {
        m_type = value;
        if (m_type<0) {m_type=0;}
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
    
    public int getFlags() {
        return m_flags;
    }
    public void setFlags(int value) {
        m_flags = value;
    }
    
    public long getSmID() {
        return m_smID;
    }
    public void setSmID(long value) {
        m_smID = value;
    }

    public boolean needsReadConfirmation() {
        return NumUtils.isBitSet(m_flags, SMFLAG_BIT_CONF_READ_REQUIRED);
    }
    /**
     * Decided by subtype only; pair it with isAnswered to know whether a reply is still due.
     */
    public boolean needsAnswer() {
        return (m_type==SMT_SRV_QST_YESNO) || (m_type==SMT_SRV_QST_CANNED) || (m_type==SMT_SRV_QST_TEXT);
    }

    public boolean isRead() {
        return NumUtils.isBitSet(m_flags, SMFLAG_BIT_IS_READ);
    }
    public boolean isAnswered() {
        return NumUtils.isBitSet(m_flags, SMFLAG_BIT_IS_ANSWERED);
    }
    /**
     * Touches only the read bit; the other bits of m_flags are kept.
     */
    public void setRead(boolean value) {
        m_flags = value ? NumUtils.setBit(m_flags, SMFLAG_BIT_IS_READ) : NumUtils.resetBit(m_flags, SMFLAG_BIT_IS_READ);
    }
    public void setAnswered(boolean value) {
        m_flags = value ? NumUtils.setBit(m_flags, SMFLAG_BIT_IS_ANSWERED) : NumUtils.resetBit(m_flags, SMFLAG_BIT_IS_ANSWERED);
    }

    public String getText() {
        return m_text;
    }
    public void setText(String value) {
        m_text = value;
    }

}
