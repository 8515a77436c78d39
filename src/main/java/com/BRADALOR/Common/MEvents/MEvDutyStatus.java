/*
 * Represents a duty status change event that holds the new status, the previous status and how the
 * change was made (manual, automatic or unknown). Both status values pass through
 * DutyStatus.validDutyStatus each time they are set, whether from the constructors or from
 * fromString. The mode is stored without a check. toString writes the keys ds, prevds and mode
 * after the base part, and fromString reads them back with 0 as the default.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

//---------------------------------------------------------------------------
public class MEvDutyStatus extends MobileEvent
{
	//----------------------------------------------------------------------------
	// DUTY STATUS MODES ---
	public static final int DSMODE_UNKNOWN = 0;
	/**
	 * Mode codes stored in m_mode; setMode keeps whatever int it gets, so these are not enforced.
	 */
	public static final int DSMODE_MANUAL = 1;
	public static final int DSMODE_AUTO = 2;
	
	private int m_dutyStatus;
	private int m_mode;
	private int m_prevDutyStatus;

	//---------------------------------------------------------------------------
	public MEvDutyStatus(DTDateTime dt, String driverID) {
		super(dt, driverID);
		// Fixed event type code; the defaults set below are what the full and body constructors
		// then overwrite.
		setEventType(25);
		setDutyStatus(0);
		setPrevDutyStatus(0);
		setMode(DSMODE_UNKNOWN);
	}
	
	//---------------------------------------------------------------------------
	public MEvDutyStatus(DTDateTime dt, String driverID, int dutyStatus, int prevDutyStatus, int mode) {
		// This runs first so the event type and defaults are in place before the given values
		// replace them.
		this(dt, driverID);

		setDutyStatus(dutyStatus);
		setPrevDutyStatus(prevDutyStatus);
		setMode(mode);
	}
	
	public MEvDutyStatus(DTDateTime dt, String body, byte syntaxVsn) {
		this(dt, "");
		// The driver ID stays empty until fromString reads the base part of the body.
		fromString(body);
	}
	
	@Override
	public String getEventSymbol() {
		return "DUS";
	}	

	//---------------------------------------------------------------------------
	public int getDutyStatus() {
		return m_dutyStatus;
	}

	//---------------------------------------------------------------------------
	public int getPrevDutyStatus() {
		return m_prevDutyStatus;
	}

	//---------------------------------------------------------------------------
	private void setDutyStatus(int value) {
		// The field holds what DutyStatus.validDutyStatus returns, not the raw argument, so
		// getDutyStatus can differ from the value passed in.
		this.m_dutyStatus = DutyStatus.validDutyStatus(value);
	}
	
	//---------------------------------------------------------------------------
	public void setPrevDutyStatus(int value) {
		this.m_prevDutyStatus = DutyStatus.validDutyStatus(value);
	}

	//---------------------------------------------------------------------------
	public int getMode() {
		return m_mode;
	}

	//---------------------------------------------------------------------------
	private void setMode(int value) {
		// No range check: any int, including values outside 0 to 2, is kept as given.
		this.m_mode = value;
	}
	
	//---------------------------------------------------------------------------
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		StrUtils.appendParameter(sb, "ds", getDutyStatus());
		StrUtils.appendParameter(sb, "prevds", getPrevDutyStatus());
		StrUtils.appendParameter(sb, "mode", getMode());
		return sb.toString();
	}
	
	//---------------------------------------------------------------------------
	@Override
	public void fromString(String sStr) {
		super.fromString(sStr);
		// Parsed statuses go through the same setters, so they are filtered by validDutyStatus
		// just like constructor values.
		setDutyStatus(StrUtils.getParseValue(sStr, "ds", 0));
		setPrevDutyStatus(StrUtils.getParseValue(sStr, "prevds", 0));
		setMode(StrUtils.getParseValue(sStr, "mode", 0));
	}
	
	//---------------------------------------------------------------------------
	@Override
	public String toFullString() {
		StringBuffer sb = new StringBuffer(super.toFullString());
		sb.append(";");
		sb.append(toString());
		return sb.toString();
	}	
}
