/*
 * Holds trip forms keyed by their positive ID, parsed from "cmd=tripform1" lines and written back
 * in that form. Adding a line whose form ID is already held updates that form's title and detail
 * IDs instead of appending a new form.
 */
package com.BRADALOR.Common.Trips;

import com.BRADALOR.Lib.StrUtils;

import java.util.Vector;

public class TripForms
{
	private Vector<TripForm>	m_forms;
	
	public TripForms ()
	{
		m_forms = new Vector<TripForm> (5);
	}
	
	public boolean add (String line)
	{
		boolean ret = false;
		
		// A line without a cmd key is treated as tripform1. The whole line, cmd part included,
		// goes to TripForm.fromString.
		String cmd = StrUtils.getParseValue(line, "cmd", "tripform1");
		if ( cmd.equalsIgnoreCase("tripform1") )
		{
			TripForm tf = new TripForm();
			tf.fromString(line);
			ret = add(tf);
		}
		
		return ret;
	}
	
	private boolean add (TripForm tf)
	{
		boolean ret = false;
		
		if ( m_forms != null && tf != null )
		{
			// Forms with ID 0 or below, such as one from a line lacking an id key, are dropped.
			// Returns true only for a newly appended form.
			if ( tf.getID() > 0 )
			{
				TripForm existing = get(tf.getID());
				if ( existing == null )
				{
					m_forms.addElement(tf);
					ret = true;
				}
				else
				{
					// Update fields only...
					existing.setID(tf.getID());
					existing.setTitle(tf.getTitle());
					existing.setDetailIDs(tf.getDetailIDs());
				}
			}
		}
		
		return ret;
	}
	
	public TripForm get (int formID)
	{
		TripForm ret = null;
		
		for ( int i = 0; i < m_forms.size(); i++ )
		{
			TripForm tf = m_forms.elementAt(i);
			if ( tf != null )
			{
				if ( tf.getID() == formID )
				{
					ret = tf;
					break;
				}
			}
		}
		
		return ret;
	}
	
	public String[] toStrings ()
	{
		String[] ret = new String[m_forms.size()];
		
		for ( int i = 0; i < m_forms.size(); i++ )
		{
			// Each string can be fed back to add(String); a null entry yields only the prefix.
			String line = "cmd=tripform1;";
			TripForm tf = m_forms.elementAt(i);
			if ( tf != null )
			{
				line += tf.toString();
			}
			ret[i] = line;
		}
		
		return ret;
	}
	
	public int	size ()
	{
		return m_forms.size();
	}
	
	public TripForm elementAt (int index)
	{
		TripForm ret = null;
		
		// Out-of-range indexes give null instead of throwing.
		if ( index >= 0 && index < m_forms.size() )
		{
			ret = m_forms.elementAt(index);
		}
		
		return ret;
	}
	
}
