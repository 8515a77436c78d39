/*
 * Describes one trip-form question (ID, label, editor type, maximum length, multi flag, bit flags
 * and optional canned answers) and converts it to and from a comma-separated line. fromString and
 * toString use the same field order, so a detail written by toString can be parsed back. Setters
 * clamp invalid input rather than reject it.
 */
package com.BRADALOR.Common.Trips;

import com.BRADALOR.Lib.NumUtils;
import com.BRADALOR.Lib.StrUtils;

import java.io.Serializable;
import java.util.Vector;

// Used to contain available questions and answers for a trip form.

public class TripDetail
implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Reserved IDs that TripDetails and TripForm always seed: 1 for the planned time, 2 for the
	 * actual time.
	 */
	public static final int DETAIL_ID_PLANNED	= 1;
	public static final int DETAIL_ID_ACTUAL	= 2;
	
	/**
	 * Bit index inside m_flags that isRequired tests.
	 */
	public static final int DETFLAG_BIT_REQUIRED		= 0;
	
	private int		m_ID;
	private String	m_label;
	private int		m_editorID;
	private int		m_maxLength;
	private boolean	m_multi;
	private long	m_flags;
	
	/**
	 * Null until fromString sees a seventh token; holds only non-empty values.
	 */
	private Vector<String>	m_cannedValues;
	
	public TripDetail ()
	{
		clear();
	}
	
	public TripDetail (int id, String label, int editorID, int maxLength, long flags )
	{
		setID(id);
		setLabel(label);
		setEditorID(editorID);
		setMaxLength(maxLength);
		setFlags(flags);
	}

	/**
	 * Resets ID, label, editor, length and canned values; the multi flag and flags keep their
	 * values.
	 */
	public void clear ()
	{
		setID(-1);
		setLabel("");
		setEditorID(TripEditors.READONLY);
		setMaxLength(0);
		m_cannedValues = null;
	}

	public void fromString (String line)
	{
		// id=1,Observed,2,20,0,0[,canned value 1/canned value 2/canned value 3]
		String[] tokens = StrUtils.split(StrUtils.getParseValue(line, "id", "id=-1,???,0,0,0"), ',');
		clear();
		
		// Fewer than three tokens leave the cleared defaults in place.
		if ( tokens.length >= 3 )
		{
			setID(StrUtils.toInt(tokens[0], -1));
			setLabel(tokens[1]);
			setEditorID(StrUtils.toInt(tokens[2], 0));
			if ( tokens.length >= 4 )
			{
				setMaxLength(StrUtils.toInt(tokens[3], 0));
				if ( tokens.length >= 5 )
				{
					// Only 1 means multi; any other number or unparsable text gives false.
					m_multi = (StrUtils.toInt(tokens[4], 0) == 1 ? true : false);
					if ( tokens.length >= 6 )
					{
						long flags = StrUtils.toLong(tokens[5], 0L);
						setFlags(flags);
						if ( tokens.length >= 7 )
						{
							// Canned values available...
							m_cannedValues = new Vector<String>();
							String[] values = StrUtils.split(tokens[6], '/');
							for ( int i = 0; i < values.length; i++ )
							{
								if ( StrUtils.hasContent(values[i]) )
								{
									m_cannedValues.addElement(values[i]);
									// Any non-empty canned value overrides the editor token with
									// CANNED; empty entries such as the middle of "a//b" are
									// skipped.
									setEditorID(TripEditors.CANNED); // Convert type to canned...
								}
							}
						}
					}
				}
			}
		}
	}
	
	// id=1,Observed,2,20,1,1,<canned values>
	@Override
	public String toString ()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("id=");
		sb.append(getID());
		sb.append(",");
		sb.append(getLabel());
		sb.append(",");
		sb.append(getEditorID());
		sb.append(",");
		sb.append(getMaxLength());
		sb.append(",");
		sb.append(isMulti() ? "1" : "0");
		sb.append(",");
		sb.append(getFlags());
		// Canned values are written only when there are some, so a detail without them is written
		// as six tokens.
		if ( m_cannedValues != null && m_cannedValues.size() > 0 )
		{
			sb.append(",");
			sb.append(StrUtils.merge(m_cannedValues, "/"));
		}
			
		return sb.toString();
	}
	
	public int getID ()
	{
		return m_ID;
	}
	
	public void setID (int value)
	{
		m_ID = value;
		// IDs below -1 are clamped to -1, which serves as the unset value.
		if ( m_ID < -1 )
			m_ID = -1;
	}
	
	public String getLabel ()
	{
		return m_label;
	}
	
	public void setLabel (String value)
	{
		m_label = StrUtils.notNullStr(value);
	}

	public int getEditorID ()
	{
		return m_editorID;
	}
	
	public void setEditorID (int value)
	{
		// TripEditors.valid maps any value outside 0..9 to READONLY.
		m_editorID = TripEditors.valid(value);
	}

	public int getMaxLength ()
	{
		return m_maxLength;
	}
	
	public void setMaxLength (int value)
	{
		m_maxLength = value;
		// Negative lengths become 0.
		if ( m_maxLength < 0 )
			m_maxLength = 0;
	}

	public boolean isMulti ()
	{
		return m_multi;
	}
	
	public long getFlags ()
	{
		return m_flags;
	}
	
	public void setFlags (long value)
	{
		m_flags = value;
	}
	
	public boolean isRequired ()
	{
		// True when bit 0 of the flags is set, for example with flags 1 or 3.
		return NumUtils.isBitSet(m_flags, DETFLAG_BIT_REQUIRED);
	}
	
	public Vector<String> getCannedValues ()
	{
		// Returns the held vector itself, or null when no canned values were parsed.
		return m_cannedValues;
	}
}
