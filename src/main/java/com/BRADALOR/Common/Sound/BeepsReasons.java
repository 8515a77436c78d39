package com.BRADALOR.Common.Sound;

import com.BRADALOR.Lib.DateTime.DTDateTime;

import java.util.Vector;

/**
 * BeepsReasons - keep track of lasts beeps played
 */
public class BeepsReasons
{
	// Data: member variables
	/** list of beeps */
	private Vector<OneBeep> m_list;						// list
	/** limit */
	private int m_limit;
	
	/**
	 * constructor
	 */
	public BeepsReasons()
	{
		m_list = new Vector<OneBeep>();
		// Default cap of 15 entries.
		setLimit(15);
	}
	
	/**
	 * Add one beep to the list
	 */
	public void Add(String reason)
	{
		// add to list
		while (m_list.size() > getLimit())
		{
			// Trims down to the limit before adding, so the list holds at most limit + 1 entries.
			// With a limit of 15, up to 16 are kept.
			m_list.removeElementAt(0);
		}
		m_list.addElement(new OneBeep(DTDateTime.now(), reason));
	}
	
	/**
	 * get the last beeps
	 */
	public Vector<String> getLastBeepsReasons()
	{
		Vector<String> ret = new Vector<String>(m_list.size());
		
		// Newest first. Each line is "HH:mm:ss " followed by the reason.
		for (int i = m_list.size() - 1; i >= 0; i--)
		{
			OneBeep beep = m_list.elementAt(i);
			ret.addElement(beep.getTimestamp().toString("HH:mm:ss ") + beep.getReason());
		}
		return ret;
	}

	// class - one beep
	private class OneBeep
	{
		private DTDateTime m_timestamp;	
		private String m_reason;

		public OneBeep(DTDateTime timestamp, String reason)
		{
			m_timestamp = timestamp;
			m_reason = reason;	
		}
		
		public DTDateTime getTimestamp()
		{
			return m_timestamp;
		}

		public String getReason()
		{
			return m_reason;
		}
	}
	
	public int getLimit() {
		return m_limit;
	}

	public void setLimit(int value) {
		m_limit = value;
		// Negative limits become 0, which still keeps one entry.
		if (m_limit < 0) m_limit = 0;
	}


}
