/*
 * Keeps the list of trip details, always starting with the planned-time and actual-time entries,
 * and loads or writes them as one "cmd=tripdet1" line of semicolon-separated detail records.
 * Details are unique by ID: adding a known ID updates the existing entry instead of appending a
 * new one.
 */
package com.BRADALOR.Common.Trips;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Vector;

public class TripDetails
{
	private Vector<TripDetail>	m_details;
	
	public TripDetails ()
	{
		clear();
	}
	
	public void clear ()
	{
		if ( m_details == null )
			m_details = new Vector<TripDetail> (10);
		else
			m_details.removeAllElements();
		
		// Labels come from the app's string resources, so clear needs the application context.
		TripDetail td = new TripDetail();
		td.setID(TripDetail.DETAIL_ID_PLANNED);
		td.setLabel(TPMobileApp.getContext().getString(R.string.hos_trip_schedule_details_planned_time));
		td.setEditorID(TripEditors.READONLY);
		add(td);
		
		// And also add actual time as a question:
		TripDetail td2 = new TripDetail();
		td2.setID(TripDetail.DETAIL_ID_ACTUAL);
		td2.setLabel(TPMobileApp.getContext().getString(R.string.hos_trip_schedule_details_actual_time));
		td2.setEditorID(TripEditors.NOW);
		add(td2);
	}
	
	/**
	 * Returns how many details were newly added. A missing cmd key counts as tripdet1, and any
	 * other cmd adds nothing.
	 */
	public int add (String line)
	{
		int ret = 0;
		
		String cmd = StrUtils.getParseValue(line, "cmd", "tripdet1");
		if ( cmd.equalsIgnoreCase("tripdet1") )
		{
			// Tokens without an id key, such as the leading cmd=tripdet1, are skipped.
			String[] tokens = StrUtils.split(line, ';');
			for ( int i = 0; i < tokens.length; i++ )
			{
				String detailID = StrUtils.getParseValue(tokens[i], "id", "");
				if ( StrUtils.hasContent(detailID) )
				{
					TripDetail td = new TripDetail ();
					td.fromString(tokens[i]);
					if ( add(td) )
						ret++;
				}
			}
		}
		
		return ret;
	}
	
	public boolean add (TripDetail td)
	{
		boolean ret = false;
		
		if ( m_details != null && td != null )
		{
			// Details with ID 0 or below, including the -1 from an unparsable line, are dropped.
			if ( td.getID() > 0 )
			{
				TripDetail existing = get(td.getID());
				if ( existing == null )
				{
					m_details.addElement(td);
					ret = true;
				}
				else
				{
					// Update fields only...
					existing.setID(td.getID());
					existing.setLabel(td.getLabel());
					existing.setEditorID(td.getEditorID());
				}
			}
		}
		
		return ret;
	}
	
	public TripDetail get (int detailID)
	{
		TripDetail ret = null;
		
		// Linear search returning the first match, or null.
		for ( int i = 0; i < m_details.size(); i++ )
		{
			TripDetail td = m_details.elementAt(i);
			if ( td != null )
			{
				if ( td.getID() == detailID )
				{
					ret = td;
					break;
				}
			}
		}
		
		return ret;
	}
	
	@Override
	public String toString ()
	{
		// Produces the format add(String) reads, with each detail appended after a semicolon.
		StringBuffer sb = new StringBuffer("cmd=tripdet1");
		
		for ( int i = 0; i < m_details.size(); i++ )
		{
			TripDetail td = m_details.elementAt(i);
			if ( td != null )
			{
				sb.append(";");
				sb.append(td.toString());
			}
		}
		
		return sb.toString();
	}
	
	public int	size ()
	{
		return m_details.size();
	}
	
	public TripDetail elementAt (int index)
	{
		TripDetail ret = null;
		
		// Out-of-range indexes give null instead of throwing.
		if ( index >= 0 && index < m_details.size() )
		{
			ret = m_details.elementAt(index);
		}
		
		return ret;
	}
	
}
