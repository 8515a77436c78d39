/*
 * Holds the state of one linked RT: its address, the tractor name for it, a shell-lock flag and
 * the last detail info read from it. setRTAddress looks up the tractor name from Fleet and, when
 * the address actually changes, clears the shared AVL queue and drops cached info, so queued data
 * and info never outlive their RT. The state round-trips through toInitString and fromInitStrings
 * as rt, trc and shlck parameters.
 */
package com.BRADALOR.Common.RT;

import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.RT.RTDetInfo;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

/**
 * Linked RT slot.
 */
public class LinkedRT
{
	private String m_linkedRTAddr = "";
	private String m_linkedTractorName = "";
	private boolean m_infoAvailable = false;
	private RTDetInfo m_info = null;
	private boolean m_shellLockedRT = false;
	
	/**
	 * Empty input unlinks the RT. Setting the same address again keeps the queue and info, and
	 * only a different address clears them; for example, switching from A to B empties the AVL
	 * queue, but A to A only refreshes the tractor name.
	 */
	public void setRTAddress(String pValue)
	{
		String linkedRTAddr;
		String linkedTractorName;
		
		if ( !StrUtils.isEmpty(pValue) )
		{
			linkedRTAddr = pValue;
			linkedTractorName = Fleet.getInstance().getTractorName(pValue);
		}
		else
		{
			linkedRTAddr = "";
			linkedTractorName = "";
			m_infoAvailable = false;
			m_info = null;
		}

		if ( !m_linkedRTAddr.equals(linkedRTAddr) || !m_linkedTractorName.equals(linkedTractorName))
		{
			if ( !m_linkedRTAddr.equals(linkedRTAddr) )
			{
				TPMGlobals.getAVLQueue().clear();
				m_infoAvailable = false;
				m_info = null;
			}
			m_linkedRTAddr = linkedRTAddr;
			m_linkedTractorName = linkedTractorName;
		}
	}

	public String getRTAddress()
	{
		return StrUtils.notNullStr(m_linkedRTAddr);
	}

	public boolean hasLinkedRT()
	{
		return StrUtils.hasContent(m_linkedRTAddr);
	}

	private void setTractorName(String pValue)
	{
		m_linkedTractorName = StrUtils.notNullStr(pValue);
	}

	public String getTractorName()
	{
		return m_linkedTractorName;
	}

	public boolean isRTLockedInShell()
	{
		return m_shellLockedRT;
	}
	
	public void setRTLockedInShell(boolean pValue)
	{
		m_shellLockedRT = pValue;
	}

	public String toInitString()
	{
		StringBuffer sb = new StringBuffer();
		StrUtils.appendParameter(sb, "rt", getRTAddress());
		StrUtils.appendParameter(sb, "trc", getTractorName());
		StrUtils.appendParameter(sb, "shlck", isRTLockedInShell());
		return sb.toString();
	}

	public boolean fromInitStrings(String line)
	{
		boolean ret = false;
		try
		{
			setRTAddress(StrUtils.getParseValue(line, "rt", ""));
			// Runs after setRTAddress, so the stored trc value replaces the name just looked up
			// from Fleet.
			setTractorName(StrUtils.getParseValue(line, "trc", ""));
			setRTLockedInShell(StrUtils.getParseValue(line, "shlck", false));
		}
		catch(Exception e)
		{
			SysLog.add(e, "LinkedRT fromInitStrings()");
		}
		return ret;
	}

	public boolean isInfoAvailable()
	{
		// Race condition: This function can be called anytime, and the m_info could be reset to null between these 2 statements. Prevent NullPointerExceptions.
		return m_infoAvailable && m_info != null;
	}

	public RTDetInfo getInfo()
	{
		return m_info;
	}

	/**
	 * Info counts as available only when it is non-null and its source has content, so a details
	 * object with an empty source is kept but reported as unavailable.
	 */
	public void setInfo(RTDetInfo pValue)
	{
		m_info = pValue;
		m_infoAvailable = (m_info != null) && StrUtils.hasContent(m_info.getSource());
	}

	public void resetInfo()
	{
		m_infoAvailable = false;
		m_info = null;
	}
}
