/*
 * Represents an exception event. It holds a type code (violation, paper log, manual mode start or
 * end, configuration error, system warning and others), a detail code whose meaning depends on the
 * type, an optional current rule ID, a device address, a position and optional text. The public
 * constructors build on a private one that sets the shared defaults; the body constructor then
 * fills the fields through fromString. getEventSymbol derives a three-letter symbol from the type,
 * while toString and fromString move the fields through keyed parameters. cruid and text are
 * written only when set, and fromString restores -1 and the empty default when they are absent.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

//---------------------------------------------------------------------------
public class MEvException extends MobileEvent
{
	/**
	 * Type codes held in m_type; they select the symbol in getEventSymbol and decide which group
	 * of detail codes m_detail belongs to.
	 */
	public static final int XT_VIOLATION = 0;
	public static final int XT_PAPERLOG = 1;
	public static final int XT_DRIVE_WO_INSPECT = 2;
	public static final int XT_ACKERRORSINLOG = 3;
	public static final int XT_MANMODE_START = 4;
	public static final int XT_MANMODE_END = 5;
	public static final int XT_CFG_ERROR = 6;
	public static final int XT_SYSTEM_WARNING = 7;
	public static final int XT_OFFLINE_LOGIN_START = 8;
	public static final int XT_OFFLINE_LOGIN_END = 9;

	// _type == XT_VIOLATION
	public static final int XTV_11H = 0;
	public static final int XTV_14H = 1;
	public static final int XTV_7D = 2;
	public static final int XTV_CAN_ACCUM_WORK_TIME = 3;
	public static final int XTV_CAN_DAILY_DRIVE_TIME = 4;
	public static final int XTV_CAN_DAILY_WORK_TIME = 5;
	public static final int XTV_CAN_DAILY_OFFDUTY = 6;
	public static final int XTV_CAN_REQUIRED_OFFDUTY = 7;
	public static final int XTV_CAN_CYCLE2_RESTRICTION = 8;
	public static final int XTV_NO_REST_BREAK = 9;

	// _type == XT_PAPERLOG
	public static final int XTP_USER = 0;
	public static final int XTP_PREINSP = 1;

	/**
	 * Detail codes without a group label; they share the values 1 and 2 with the XTS and XTC
	 * groups, so a detail is only meaningful together with its type.
	 */
	public static final int XTM_INSP_FAIL = 1;
	public static final int XTM_NO_RT = 2;

	// _type == XT_SYSTEM_WARNING
	public static final int XTS_RESTART_ODOM_DELTA = 1;
	public static final int XTS_RESTART_ODOM_UNK_END = 2;
	public static final int XTS_DRIVE_TIME_LOW = 3;
	public static final int XTS_ONDUTY_TIME_LOW = 4;

	// _type == XT_CFG_ERROR
	public static final int XTC_NO_CITY_DB = 1;
	public static final int XTC_EMPTY_CITY_DB = 2;

	private int m_type;
	private int m_detail;
	private int m_cruid;			// 'current rule id'
	private String m_bdAddr;
	private float m_lat;
	private float m_lon;
	private String m_text;

	/**
	 * Private, so each instance goes through one of the public constructors, which start from
	 * these defaults and override them.
	 */
	private MEvException(DTDateTime dt, String driverID) 
	{
		super(dt, driverID);
		setEventType(26);
		setCurrentRuleID(-1); // don't allow default of zero
		setType(XT_VIOLATION);
		setDetail(0);
		setBdAddr("");
		setLat(0.0f);
		setLon(0.0f);
	}

	//---------------------------------------------------------------------------
	public MEvException(DTDateTime dt, String driverID, int type, int detail,
	 String bdAddr, float lat, float lon) {
		// This constructor leaves the rule ID at the -1 set by the private constructor, so
		// toString omits cruid.
		this(dt, driverID);
		setType(type);
		setDetail(detail);
		setBdAddr(bdAddr);
		setLat(lat);
		setLon(lon);
	}

	//---------------------------------------------------------------------------
	public MEvException(DTDateTime dt, String driverID, int cruid, int code, int detail,
	 String bdAddr, float lat, float lon) {
		// Same as the previous constructor plus an explicit rule ID; the parameter named code is
		// stored as the type.
		this(dt, driverID);
		setCurrentRuleID(cruid);
		setType(code);
		setDetail(detail);
		setBdAddr(bdAddr);
		setLat(lat);
		setLon(lon);
	}

	//---------------------------------------------------------------------------
	public MEvException(DTDateTime dt, String body, byte syntaxVsn) {
		this(dt, "");
		// The driver ID stays empty until fromString reads the base part of the body.
		fromString(body);
	}

	//---------------------------------------------------------------------------
	@Override
	public String getEventSymbol() 
	{
		String ret;
		// Every type except XT_CFG_ERROR has its own symbol here; XT_CFG_ERROR (6) and any value
		// outside 0 to 9 fall through to the default "EX?".
		switch (m_type) 
		{
		case XT_VIOLATION:
			ret = "EXV";
			break;
		case XT_PAPERLOG:
			ret = "EXP";
			break;
		case XT_DRIVE_WO_INSPECT:
			ret = "EXD";
			break;
		case XT_ACKERRORSINLOG:
			ret = "EXL";
			break;
		case XT_MANMODE_START:
			ret = "EMS";
			break;
		case XT_MANMODE_END:
			ret = "EME";
			break;
		case XT_SYSTEM_WARNING:
			ret = "ESY";
			break;
		case XT_OFFLINE_LOGIN_START:
			ret = "EOS";
			break;
		case XT_OFFLINE_LOGIN_END:
			ret = "EOE";
			break;
		default:
			ret = "EX?";
		}
		return ret;
	}

	//---------------------------------------------------------------------------
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		StrUtils.appendParameter(sb, "type", getType());
		StrUtils.appendParameter(sb, "detail", getDetail());
		StrUtils.appendParameter(sb, "bdaddr", getBdAddr());
		StrUtils.appendParameter(sb, "lat", getLat());
		StrUtils.appendParameter(sb, "lon", getLon());
		// Only a non-negative rule ID is written, so 0 is written but the default -1 is not;
		// fromString restores -1 for the missing key, and the value survives a round trip either
		// way.
		if (getCurrentRuleID() >= 0) {
			StrUtils.appendParameter(sb, "cruid", getCurrentRuleID());
		}
		// Text is set only through setText or fromString, and is written only when it has content.
		if (StrUtils.hasContent(getText())) {
			StrUtils.appendParameter(sb, "text", getText());
		}
		return sb.toString();
	}

	//---------------------------------------------------------------------------
	@Override
	public void fromString(String sStr) {
		super.fromString(sStr);
		setType(StrUtils.getParseValue(sStr, "type", 0));
		setDetail(StrUtils.getParseValue(sStr, "detail", 0));
		setBdAddr(StrUtils.getParseValue(sStr, "bdaddr", ""));
		setLat(StrUtils.getParseValue(sStr, "lat", 0.0f));
		setLon(StrUtils.getParseValue(sStr, "lon", 0.0f));
		// The -1 fallback matches toString, which leaves cruid out when it is negative.
		setCurrentRuleID(StrUtils.getParseValue(sStr, "cruid", -1));
		setText(StrUtils.getParseValue(sStr, "text", ""));
	}

	//---------------------------------------------------------------------------
	@Override
	public String toFullString() {
		StringBuffer sb = new StringBuffer(super.toFullString());
		sb.append(";");
		sb.append(toString());
		return sb.toString();
	}

	//---------------------------------------------------------------------------
	public int getType() {
		return m_type;
	}

	//---------------------------------------------------------------------------
	private void setType(int value) {
		m_type = value;
	}
	
	//---------------------------------------------------------------------------
	public int getDetail() {
		return m_detail;
	}

	//---------------------------------------------------------------------------
	public void setDetail(int value) {
		m_detail = value;
	}
	
	//---------------------------------------------------------------------------
	private void setBdAddr(String bdAddr) 
	{
		// The address is stored as StrUtils.notNullStr returns it, both from the constructors and
		// from fromString.
		m_bdAddr = StrUtils.notNullStr(bdAddr);
	}

	//---------------------------------------------------------------------------
	public String getBdAddr() {
		return m_bdAddr;
	}

	//---------------------------------------------------------------------------
	public float getLat() {
		return m_lat;
	}

	//---------------------------------------------------------------------------
	private void setLat(float value) {
		m_lat = value;
	}

	//---------------------------------------------------------------------------
	public float getLon() {
		return m_lon;
	}

	//---------------------------------------------------------------------------
	private void setLon(float value) {
		m_lon = value;
	}

	//---------------------------------------------------------------------------
	public int getCurrentRuleID() {
		return m_cruid;
	}

	//---------------------------------------------------------------------------
	private void setCurrentRuleID(int value) {
		this.m_cruid = value;
	}

	//---------------------------------------------------------------------------
	public String getText() {
		return m_text;
	}

	//---------------------------------------------------------------------------
	public void setText(String value) {
		this.m_text = value;
	}
}
