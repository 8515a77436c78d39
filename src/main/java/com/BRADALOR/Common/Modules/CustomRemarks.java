/*
 * Stores remarks keyed by id and fills them from ';'-separated records. add keeps the first remark
 * seen for an id and drops later duplicates and BAD_ID remarks. getIDs filters remarks by the use
 * bit mask. toString writes the records back with the ';' separators that add(String) splits on.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A collection of custom remarks
 */
public class CustomRemarks 
{
	Hashtable<Integer, CustomRemark> m_remarks;
	
	public CustomRemarks()
	{
		m_remarks = new Hashtable<Integer, CustomRemark>(20);
	}
	
	public int getCount()
	{
		return m_remarks.size();
	}
	
	public void add(CustomRemark cr)
	{
		if (cr != null)
		{
			if (cr.getID() != CustomRemark.BAD_ID)
			{
				// Duplicates are ignored rather than replaced, so the first remark loaded for an
				// id wins.
				if (!exists(cr.getID()))
					m_remarks.put(cr.getID(), cr);
			}
		}
	}
	
	// given the string, this function splits it by semi colon and parses the remarks
	// the remark format = id=lbl#label!use#use!sort#sort
	public void add(String text)
	{
		// Records that do not parse to a valid id become BAD_ID remarks, which add(CustomRemark)
		// discards.
		String[] tokens = StrUtils.split(text, ';');
		
		for (int i=0; i<tokens.length; i++)
		{
			String token = tokens[i];
			
			try
			{
				CustomRemark cr = new CustomRemark(token);
				add(cr);
			}
			catch (Exception ex)
			{
				SysLog.add(ex, "CREM.add " + token);
			}
		}
		
	}
	
	public CustomRemark get(int id)
	{
		// Returns null for an unknown id, and getLabel turns that into an empty string.
		return exists(id) ? m_remarks.get(id) : null;
	}
	
	public String getLabel(int id)
	{
		String ret = "";
		CustomRemark cr = get(id);
		if (cr != null)
			ret = cr.getLabel();
		return ret;
	}
	
	public boolean exists(int id)
	{
		return m_remarks.containsKey(id);
	}
	
	public Vector<Integer> getIDs(int use)
	{
		Vector<Integer> ret = new Vector<Integer>();
		if (ret != null)
		{
			Enumeration<CustomRemark> e = m_remarks.elements();
			while (e.hasMoreElements())
			{
				CustomRemark cr = e.nextElement();
				// A remark matches if the request is USE_EVERYWHERE, if the remark's use is
				// USE_EVERYWHERE, or if their bits overlap. For example, a request for USE_SMS (4)
				// matches a remark with use 6 but not one with use 2. A remark with use 0 only
				// matches a USE_EVERYWHERE request.
				if (use == CustomRemark.USE_EVERYWHERE || 
					cr.getUse() == CustomRemark.USE_EVERYWHERE ||
					(cr.getUse() & use) > 0)
					ret.insertElementAt(cr.getID(), 0);
			}
		}
		return ret;
	}
	
	public Vector<Integer> getIDs()
	{
		return getIDs(CustomRemark.USE_EVERYWHERE);
	}
	
	public String toString()
	{
		// The output starts with ';' and ends every record with ';', for example
		// ";1=lbl#A!use#1!sort#0;". Hashtable enumeration order is unspecified, so the order of
		// the records is too.
		StringBuffer sb = new StringBuffer(";");
		Enumeration<CustomRemark> e = m_remarks.elements();
		while (e.hasMoreElements())
		{
			CustomRemark cr = e.nextElement();
			sb.append(cr.toString());
			sb.append(";");
		}
		return sb.toString();
	}
}
