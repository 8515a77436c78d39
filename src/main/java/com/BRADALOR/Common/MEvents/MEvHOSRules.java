/*
 * Records a change of HOS rule set as a pair of rule IDs: the new one and the previous one.
 * toString appends them under rid and prv after the base part, fromString reads them back with 0
 * for a missing key, and getEventSymbol reports RUL.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.Params;
import com.BRADALOR.Lib.StrUtils;

//---------------------------------------------------------------------------
/**
 * Signal for when the HOS rules are changed.
 */ 
public class MEvHOSRules extends MobileEvent
{
	private int m_newRuleID;
	private int m_prevRuleID;

	//---------------------------------------------------------------------------
	public MEvHOSRules(DTDateTime dt, String driverID, int newRuleID, int prevRuleID) {
		super(dt, driverID);
		// Fixed event type code; this is the only constructor that sets fields, and the body
		// constructor delegates to it.
		setEventType(28);
		setNewRuleID(newRuleID);
		setPrevRuleID(prevRuleID);
	}
	
	public MEvHOSRules(DTDateTime dt, String body, byte syntaxVsn) {
		// The zero rule IDs are replaced by fromString; a body that lacks rid or prv keeps 0 for
		// that ID.
		this(dt, "", 0, 0);
		fromString(body);
	}
	
	//---------------------------------------------------------------------------
	@Override
	public String toString() {
		Params params = new Params();
		params.add("rid", getNewRuleID());
		params.add("prv", getPrevRuleID());
		// Rule IDs follow the base part after a semicolon, under the same rid and prv keys that
		// fromString looks up.
		return super.toString() + ";" + params.toString();
	}

	//---------------------------------------------------------------------------
	@Override
	public void fromString(String sStr) {
		super.fromString(sStr);
		// Both IDs are stored unchecked, so any int from the body is kept.
		setNewRuleID(StrUtils.getParseValue(sStr, "rid", 0));
		setPrevRuleID(StrUtils.getParseValue(sStr, "prv", 0));
	}
	
	//---------------------------------------------------------------------------
	@Override
	public String toFullString() {
		// Same layout as the other events: base full string, semicolon, then toString output.
		StringBuffer sb = new StringBuffer(super.toFullString());
		sb.append(";");
		sb.append(toString());
		return sb.toString();
	}
	
	//---------------------------------------------------------------------------
	public int getNewRuleID() {
		return m_newRuleID;
	}

	//---------------------------------------------------------------------------
	public void setNewRuleID(int value) {
		this.m_newRuleID = value;
	}

	//---------------------------------------------------------------------------
	public int getPrevRuleID() {
		return m_prevRuleID;
	}

	//---------------------------------------------------------------------------
	public void setPrevRuleID(int value) {
		this.m_prevRuleID = value;
	}

	@Override
	public String getEventSymbol() {
		return "RUL";
	}	
}
