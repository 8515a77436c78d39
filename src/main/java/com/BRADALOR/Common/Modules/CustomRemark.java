/*
 * Holds one custom remark: a numeric id, a display label, a bit mask of where the remark may be
 * used, and a sort value. fromString splits the id from the parameters at '='. It then reads named
 * parameters, with '!' between pairs and '#' between each name and its value. toString writes
 * fields in the same layout.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.Params;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

public class CustomRemark 
{
	/**
	 * Marks a remark whose id could not be parsed; CustomRemarks refuses remarks with this id.
	 */
	public final static int		BAD_ID = -1;
	/**
	 * The use values are single bits and can be combined, so 6 means driver remarks plus SMS.
	 */
	public final static int 	USE_NOWHERE = 0x0;
	public final static int		USE_EVERYWHERE = 0x1;
	public final static int		USE_DRIVER_REM = 0x2;
	public final static int		USE_SMS = 0x4;
	public final static int		USE_SMS_REPLY = 0x8;
	
	private int		m_id;				// key
	private String	m_label;			// display label
	private int		m_use;				// flag that specifies where to include the remark
	private int		m_sort;				// sort order
	
	private static final char m_separator = '!';
	private static final String m_assigner = "#";
	
	public CustomRemark()
	{
		clear();
	}
	
	public CustomRemark(String text)
	{
		// text is in format 'id=lbl#label!use#use!sort#sort'
		fromString(text);
	}
	
	public CustomRemark(int id, String text)
	{
		// Adds the id prefix, so the text only needs to hold the parameter part.
		fromString("" + id + "=" + text);
	}
	
	private void clear()
	{
		m_id = BAD_ID;
		m_label = "";
		// A cleared remark is usable everywhere, but a parsed remark with no "use" value gets
		// USE_NOWHERE from fromString.
		m_use = USE_EVERYWHERE;
		m_sort = 0;
	}
	
	public String toString()
	{
		StringBuffer ret = new StringBuffer(30);
		ret.append(m_id);
		ret.append('=');
		ret.append("lbl");
		ret.append(m_assigner);
		ret.append(m_label);
		ret.append(m_separator);
		ret.append("use");
		ret.append(m_assigner);
		ret.append(m_use);
		ret.append(m_separator);
		ret.append("sort");
		ret.append(m_assigner);
		ret.append(m_sort);
		return ret.toString();
	}
	
	private void fromString(String text)
	{
		clear();
		try
		{
			String[] tokens = StrUtils.split(text, '=');
			if (tokens != null && tokens.length >= 2)
			{
				m_id = StrUtils.toInt(tokens[0], BAD_ID);
				// Ids that are non-numeric or -1 or lower become BAD_ID, and the label stays
				// empty. Zero is accepted as a valid id.
				if (m_id <= BAD_ID)
					m_id = BAD_ID;
				else
				{
					// read params
					Params params = new Params(m_separator, m_assigner, tokens[1]);
					m_label = params.getValue("lbl");
					// A missing or non-numeric use value falls back to USE_NOWHERE, not to the
					// cleared default.
					m_use = StrUtils.toInt(params.getValue("use"),  USE_NOWHERE);
					m_sort = StrUtils.toInt(params.getValue("sort"), 0);
				}
			}
		}
		catch (Exception e)
		{
			// The exception is logged and swallowed, and any fields set before the failure keep
			// their values.
			SysLog.add(e, "CustomRemark.fromString");
		}
	}
	
	public String getLabel()
	{
		return m_label;
	}
	
	public int getID()
	{
		return m_id;
	}
	
	public int getUse()
	{
		return m_use;
	}
	
	public int getSort()
	{
		return m_sort;
	}
}
