/*
 * Builds and parses a logout event (type 23, symbol "LGO") whose only own field is a trimmed
 * tractor address. The address is written after the base text as ";bdaddr=", and only when it is
 * not empty.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

public class MEvLogout extends MobileEvent
{
	private String m_tractorBdAddr;
	
	public MEvLogout(DTDateTime dt, String driverID)
	{
		super(dt, driverID);
		setEventType(23);
		setTractorBdAddr("");
	}

	public MEvLogout(DTDateTime dt, String driverID, String tractorBdAddr)
	{
		this(dt, driverID);
		setTractorBdAddr(tractorBdAddr);
	}
	
	public MEvLogout(DTDateTime dt, String body, byte syntaxVsn)
	{
		this(dt, "");
		fromString(body);
	}

	
	public String getTractorBdAddr() 
	{
         return m_tractorBdAddr; 
        }
	
	public void setTractorBdAddr(String value)
	{
		if(value != null)
			m_tractorBdAddr = value.trim();
		else
			m_tractorBdAddr = "";		
	}
	
	public String getEventSymbol()
	{
		return "LGO";
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer(super.toString());
		
		if(!StrUtils.isEmpty(m_tractorBdAddr))
			sb.append(";bdaddr=" + getTractorBdAddr());
		
		return sb.toString();
	}
	
	public void fromString(String sStr)
	{
		super.fromString(sStr);
		// Takes the text after "bdaddr=" up to the next ';', or "" when the key is absent, so the
		// setter stores an empty address in that case.
		setTractorBdAddr(StrUtils.getValueStartingWith(sStr, "bdaddr=", ";", ""));
        }
	
	public String toFullString()
	{
		StringBuffer sb = new StringBuffer(super.toFullString());
		
		sb.append(";");
		sb.append(toString());
		
		return sb.toString();
	}

}
