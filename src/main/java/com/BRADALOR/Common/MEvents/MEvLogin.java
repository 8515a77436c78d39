/*
 * Builds and parses a login event (type 22, symbol "LGI") holding a duration and a trimmed tractor
 * address. toString appends "dur" and, only when set, "bdaddr" to the base text, and fromString
 * reads both back.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

public class MEvLogin extends MobileEvent
{
	private int m_duration;
	private String m_tractorBdAddr;
	
	private MEvLogin(DTDateTime dt, String driverID)
	{
		super(dt, driverID);
		setEventType(22);
		setTractorBdAddr("");
	}

	public MEvLogin(DTDateTime dt, String driverID, int duration, String tractorBdAddr)
	{
		this(dt, driverID);
		setDuration(duration);
		setTractorBdAddr(tractorBdAddr);
	}

	public MEvLogin(DTDateTime dt, String body, byte syntaxVsn)
	{
		this(dt, "");
		fromString(body);
	}

	public String getEventSymbol()
	{
		return "LGI";
	}

	public int getDuration()
	{
         return m_duration;
        }
	
	/**
	 * Negative values are ignored and the old value stays. A fresh event has 0, so fromString with
	 * dur=-5 leaves 0.
	 */
	public void setDuration(int duration)
	{
		if(duration >= 0) m_duration = duration;
	}
	
	public String getTractorBdAddr()
	{
         return m_tractorBdAddr;
        }
	
	public void setTractorBdAddr(String tractorBdAddr)
	{
		if(tractorBdAddr != null)
               m_tractorBdAddr = tractorBdAddr.trim();
		else
               m_tractorBdAddr = "";
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer(super.toString());

		StrUtils.appendParameter(sb, "dur", getDuration());

		// An empty address is left out, and fromString then falls back to "", so the round trip
		// still gives an empty address.
		if(!StrUtils.isEmpty(m_tractorBdAddr))
			StrUtils.appendParameter(sb, "bdaddr", getTractorBdAddr());

		return sb.toString();
	}

	public void fromString(String sStr)
	{
		super.fromString(sStr);
		
		setDuration(StrUtils.getParseValue(sStr, "dur", 0));
		setTractorBdAddr(StrUtils.getParseValue(sStr, "bdaddr", ""));
	}

	public String toFullString()
	{
		StringBuffer sb = new StringBuffer(super.toFullString());
		sb.append(";");
		sb.append(toString());
		return sb.toString();
	}
}
