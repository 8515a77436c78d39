/*
 * Represents an authority event that carries a numeric authority ID and an optional display name,
 * and supplies the title and body labels declared by iGraphRemark. It serializes through the same
 * toString, fromString and toFullString pattern as the other mobile events. The fields are
 * appended after the base part under the keys auid and audn.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

//---------------------------------------------------------------------------
public class MEvAuthority extends MobileEvent implements iGraphRemark
{
	private int m_authorityId;
	private String m_displayName;

	//---------------------------------------------------------------------------
	public MEvAuthority(DTDateTime dt, String driverID) {
		super(dt, driverID);
		setEventType(38);
		// -1 marks an unset authority; fromString falls back to the same -1 when auid is missing,
		// so the unset state survives a round trip.
		m_authorityId = -1;
		m_displayName = "";
	}

	//---------------------------------------------------------------------------
	public MEvAuthority(DTDateTime dt, String driverID, int authorityId, String displayName) {
		this(dt, driverID);
		m_authorityId = authorityId;
		m_displayName = displayName;
	}
	
	public MEvAuthority(DTDateTime dt, String body, byte syntaxVsn) {
		this(dt, "");
		fromString(body);
	}

	//---------------------------------------------------------------------------
	@Override
	public String getEventSymbol() {
		return "AUT";
	}	
	
	//---------------------------------------------------------------------------
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString()); 
		StrUtils.appendParameter(sb, "auid", getAuthorityId());
		// The name is written only when it has content, so an empty name is left out and comes
		// back as the empty default that fromString supplies.
		if (StrUtils.hasContent(getDisplayName())) {
			StrUtils.appendParameter(sb, "audn", getDisplayName());
		}
		return sb.toString(); 
	}
	
	//---------------------------------------------------------------------------
	@Override
	public void fromString(String sStr) {
		super.fromString(sStr);
		setAuthorityId(StrUtils.getParseValue(sStr, "auid", -1));
		// A body without audn gives an empty name, which getBodyLabel then returns as is.
		setDisplayName(StrUtils.getParseValue(sStr, "audn", ""));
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
	public int getAuthorityId() {
		return m_authorityId;
	}

	//---------------------------------------------------------------------------
	private void setAuthorityId(int value) {
		this.m_authorityId = value;
	}

	//---------------------------------------------------------------------------
	public String getDisplayName() {
		return m_displayName;
	}

	//---------------------------------------------------------------------------
	private void setDisplayName(String value) {
		this.m_displayName = value;
	}

	@Override
	public String getTitleLabel() 
	{
		// The title comes from an Android string resource looked up through the application
		// context, not from any field of the event.
		return TPMobileApp.getContext().getString(R.string.event_authority_title);
	}

	@Override
	public String getBodyLabel() 
	{
		// The body label is the display name, which is empty when none was set or parsed.
		return getDisplayName();
	}
}
