/*
 * Represents a distance correction event: a fix type (offset, override, system or unknown), a fix
 * amount, start and end odometer values, and a device address string. toString writes the values
 * as keyed parameters after the base part, and fromString reads them back. setType forces any
 * out-of-range code to the unknown type, including codes read from a body.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.Params;
import com.BRADALOR.Lib.StrUtils;

//---------------------------------------------------------------------------
public class MEvDistanceFix extends MobileEvent
 {	
	/**
	 * Fix type codes; setType treats 0 to 3 as the valid range, so a code added above
	 * DISTFIX_SYSTEM also needs the bound in setType raised.
	 */
	public static final int DISTFIX_UNK = 0;
	public static final int DISTFIX_OFFSET = 1;
	public static final int DISTFIX_OVERRIDE = 2;
	public static final int DISTFIX_SYSTEM = 3;

	private int m_type;
	private float m_fix;
	private float m_startOdometer;
	private float m_endOdometer;
	private String m_bdAddress; 

	//---------------------------------------------------------------------------
	public MEvDistanceFix(DTDateTime dt, String driverID) 
	{
		super(dt, driverID);
		// Fixed event type code for this subclass, shared by both other constructors through
		// this(dt, driverID).
		setEventType(32);
		m_type = DISTFIX_UNK;
		m_fix = 0.0f; 
		m_startOdometer = 0.0f;
		m_endOdometer = 0.0f;
		m_bdAddress = "";

	}

	//---------------------------------------------------------------------------
	public MEvDistanceFix(DTDateTime dt, String driverID, int type, float fix) {
		this(dt, driverID);
		m_type = type;
		m_fix = fix;
		// These repeat the defaults the two-argument constructor has just set, so only type and
		// fix differ from a bare event.
		m_startOdometer = 0.0f;
		m_endOdometer = 0.0f;
		m_bdAddress = "";
	}

	public MEvDistanceFix(DTDateTime dt, String body, byte syntaxVsn) {
		this(dt, "");
		// The driver ID stays empty until fromString reads the base part of the body.
		fromString(body);
	}

	@Override
	public String getEventSymbol() {
		return "VEH";
	}

	//---------------------------------------------------------------------------
	@Override
	public String toString() {
		// The base part (driver id) comes first, as fromString reads it back through
		// super.fromString; toFullString puts the event type and time in front.
		Params par = new Params();
		par.add("type", getType());
		par.add("fix", getFix());
		par.add("staodo", getStartOdometer());
		par.add("endodo", getEndOdometer());
		par.add("bdaddr", getBdAddress());
		return super.toString() + ";" + par.toString();
	}

	//---------------------------------------------------------------------------
	@Override
	public void fromString(String sStr) {
		super.fromString(sStr);
		// The parsed type goes through setType, so a body carrying type 7 yields DISTFIX_UNK
		// rather than 7.
		setType(StrUtils.getParseValue(sStr, "type", 0));
		setFix(StrUtils.getParseValue(sStr, "fix", 0.0f));
		setStartOdometer(StrUtils.getParseValue(sStr, "staodo", 0.0f));
		setEndOdometer(StrUtils.getParseValue(sStr, "endodo", 0.0f));
		setBdAddress(StrUtils.getParseValue(sStr, "bdaddr", ""));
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
	public void setType(int value) {
		m_type = value;
		// Clamp example: -1 or 4 become DISTFIX_UNK (0), while 0, 1, 2 and 3 are kept.
		if (m_type < 0 || m_type > DISTFIX_SYSTEM) {
			m_type = DISTFIX_UNK;
		}
	}

	//---------------------------------------------------------------------------
	public void setType(String value) {
		// StrUtils.toInt gets 0 as its fallback, which setType then keeps as DISTFIX_UNK.
		setType(StrUtils.toInt(value, 0));
	}

	//---------------------------------------------------------------------------
	public float getFix() {
		return m_fix;
	}

	//---------------------------------------------------------------------------
	public void setFix(float value) {
		this.m_fix = value;
	}

	//---------------------------------------------------------------------------
	public float getStartOdometer() {
		return m_startOdometer;
	}

	//---------------------------------------------------------------------------
	public void setStartOdometer(float value) {
		this.m_startOdometer = value;
	}

	//---------------------------------------------------------------------------
	public float getEndOdometer() {
		return m_endOdometer;
	}

	//---------------------------------------------------------------------------
	public void setEndOdometer(float value) {
		this.m_endOdometer = value;
	}

	//---------------------------------------------------------------------------
	public String getBdAddress() {
		return m_bdAddress;
	}

	//---------------------------------------------------------------------------
	public void setBdAddress(String value) {
		this.m_bdAddress = value;
	}

};
