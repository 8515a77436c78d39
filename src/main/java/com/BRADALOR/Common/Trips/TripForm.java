/*
 * Describes a trip form: an ID, a title, and the ordered list of detail IDs whose questions it
 * shows, read from and written as "id=...;text=...;det=...". The detail list always begins with
 * the planned (1) and actual (2) IDs, holds only positive values and never holds a duplicate.
 */
package com.BRADALOR.Common.Trips;

import com.BRADALOR.Lib.StrUtils;

import java.util.Vector;

public class TripForm
{
	private int		m_ID;
	private String	m_title;
	
	private Vector<Integer>	m_detailIDs;
	
	public TripForm ()
	{
		clear();
	}
	
	public TripForm (int id, String title, String detailIDs)
	{
		clear();
		setID(id);
		setTitle(title);
		setDetailIDs(detailIDs);
	}
	
	public void clear ()
	{
		setID(-1);
		setTitle("");
		clearDetails();
	}
	
	/**
	 * Every reset re-adds IDs 1 and 2, so they cannot be removed, and any list set later keeps
	 * them first.
	 */
	public void clearDetails ()
	{
		if ( m_detailIDs == null )
			m_detailIDs = new Vector<Integer> (10);
		m_detailIDs.removeAllElements();
		
		// Always have planned/actual by default:
		addDetailID(TripDetail.DETAIL_ID_PLANNED);
		addDetailID(TripDetail.DETAIL_ID_ACTUAL);
	}
	
	public void fromString (String line)
	{
		// id=1;text=Preopen;det=1,2,3,6,8,10
		setID(StrUtils.getParseValue(line, "id", -1));
		setTitle(StrUtils.getParseValue(line, "text", ""));
		setDetailIDs(StrUtils.getParseValue(line, "det", "1,2"));
	}
	
	@Override
	public String toString ()
	{
		// Writes the same three keys fromString reads. For example ID 4, title Preopen and details
		// 1,2,6 give "id=4;text=Preopen;det=1,2,6".
		StringBuffer sb = new StringBuffer("id=");
		sb.append(getID());
		sb.append(";text=");
		sb.append(getTitle());
		sb.append(";det=");
		sb.append(StrUtils.merge(m_detailIDs.toArray(), ","));
		return sb.toString();
	}
	
	public int getID ()
	{
		return m_ID;
	}
	
	public void setID (int value)
	{
		m_ID = value;
		if ( m_ID < -1 )
			m_ID = -1;
	}
	
	public String getTitle ()
	{
		return m_title;
	}
	
	public void setTitle (String value)
	{
		m_title = value;
	}
	
	public void setDetailIDs (String line)
	{
		clearDetails();
		
		// For example "6,x,2,0,6" gives 1, 2, 6: unparsable, zero and repeated entries are
		// dropped, and 2 stays in its seeded place.
		String[] ids = StrUtils.split(line, ',');
		if ( ids != null )
		{
			for ( int i = 0; i < ids.length; i++ )
			{
				int id = StrUtils.toInt(ids[i], -1);
				if ( id > 0 )
				{
					addDetailID(id);
				}
			}
		}
	}
	
	public void setDetailIDs (int[] detailIDs)
	{
		clearDetails();
		
		if ( detailIDs != null )
		{
			for ( int i = 0; i < detailIDs.length; i++ )
			{
				addDetailID(detailIDs[i]);
			}
		}
	}
	
	public int[] getDetailIDs ()
	{
		// Returns a new array, so changing it does not alter the form.
		int[] ret = new int[m_detailIDs.size()];
		for ( int i = 0; i < m_detailIDs.size(); i++ )
		{
			Integer o = m_detailIDs.elementAt(i);
			ret[i] = o;
		}
		return ret;
	}
	
	public void addDetailID (int id)
	{
		// Ignores IDs of 0 or below and IDs already listed.
		if ( id > 0 )
			if ( !idExists(id) )
				m_detailIDs.addElement(id);
	}
	
	public boolean idExists (int id)
	{
		boolean ret = false;
		
		for ( int i = 0; i < m_detailIDs.size(); i++ )
		{
			Integer o = m_detailIDs.elementAt(i);
			if ( id == o.intValue() )
			{
				ret = true;
				break;
			}
		}
		
		return ret;
	}
}
