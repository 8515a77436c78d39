/*
 * Carries a single free-text item on a mobile event. The text is serialized under the key text
 * after the base part, and fromString parses it back.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

//---------------------------------------------------------------------------
/**
 * Meant as a logging/DEBUG event carrying a free text diagnostics item.
 */ 
public class MEvDebug extends MobileEvent
{
	private String m_text;
	
	//---------------------------------------------------------------------------
	public MEvDebug(DTDateTime dt, String driverID) {
		super(dt, driverID);
		setEventType(39);

		// The text starts as an empty string rather than null, so getText on a fresh event returns
		// a string.
		setText("");
	}
	
	//---------------------------------------------------------------------------
	public MEvDebug(DTDateTime dt, String driverID, String text) {
		this(dt, driverID);
		setText(text);
	}
	
	public MEvDebug(DTDateTime dt, String body, byte syntaxVsn) {
		this(dt, "");
		// The driver ID stays empty until fromString reads the base part of the body.
		fromString(body);
	}
	
	@Override
	public String getEventSymbol() {
		return "DTX";
	}
	
	//---------------------------------------------------------------------------
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString()); 
		// Empty text is left out of the output; fromString then restores it as the empty default.
		if (StrUtils.hasContent(getText())) {
			StrUtils.appendParameter(sb, "text", getText());
		}
		return sb.toString(); 
	}

	//---------------------------------------------------------------------------
	@Override
	public void fromString(String sStr) {
		super.fromString(sStr);
		setText(StrUtils.getParseValue(sStr, "text", ""));
	}	
	
	//---------------------------------------------------------------------------
	@Override
	public String toFullString() {
		// Same layout as the other events: base full string, semicolon, then toString output.
		StringBuilder sb = new StringBuilder(super.toFullString());
		sb.append(";");
		sb.append(toString());
		return sb.toString();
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
