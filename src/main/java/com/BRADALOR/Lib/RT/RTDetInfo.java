/*
 * Parses a dash-separated device identifier into serial number, version and three keyed values,
 * keeping the raw string. It offers the fields as a Params string, as fixed English diagnostic
 * lines, or as localized display lines. Each field starts empty through clear, and set clears
 * again before parsing.
 */
package com.BRADALOR.Lib.RT;

import android.content.Context;

import com.BRADALOR.Lib.Params;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.R;

import java.util.Vector;

public class RTDetInfo
{
	private String m_source;
	private String m_serialNo;
	private String m_version;
	private String m_bdAddress;
	private String m_coprocVsn;
	private String m_features;
	
	public RTDetInfo()
	{
		this.clear();
	}
	
	public void set(String source)
	{
		this.clear();
		
		if (StrUtils.hasContent(source))
		{
			m_source = source;
			// The first token is the serial number and the second the version; tokens after the
			// third are ignored.
			String[] tokens = StrUtils.split(source, '-');
			
			if (tokens != null && tokens.length > 0)
			{
				m_serialNo = tokens[0];
				
				if (tokens.length > 1)
				{
					m_version = tokens[1];
					
					if (tokens.length > 2)
					{
						// Each key missing from the third token yields an empty string.
						m_bdAddress = StrUtils.getParseValue(tokens[2], "addr", "");
						m_coprocVsn = StrUtils.getParseValue(tokens[2], "copr", "");
						m_features = StrUtils.getParseValue(tokens[2], "ftr", "");
					}
				}
			}
		}
	}
	
	@Override
	public String toString()
	{
		// Uses its own keys (sno, vsn, ...), so the result is not the source string;
		// toRTSyntaxString returns that.
		Params p = new Params();
		
		p.add("sno", m_serialNo);
		p.add("vsn", m_version);
		p.add("addr", m_bdAddress);
		p.add("copr", m_coprocVsn);
		p.add("ftr", m_features);
		
		return p.toString();
	}
	
	public String toRTSyntaxString()
	{
		return m_source;
	}
	
	public void clear()
	{
		m_source = "";
		m_serialNo = "";
		m_version = "";
		m_bdAddress = "";
		m_coprocVsn = "";
		m_features = "";
	}
	
	/**
	 * Gives the same six fields, in the same order, as getDisplayStrings, but with hard-coded
	 * English labels instead of string resources.
	 */
	public Vector<String> getDiagStrings()
	{
		Vector<String> ret = new Vector<String>();
		ret.addElement("Source: " + this.getSource());
		ret.addElement("Serial No: " + this.getSerialNo());
		ret.addElement("Version: " + this.getVersion());
		ret.addElement("Address: " + this.getBdAddress());
		ret.addElement("Coprocessor: " + this.getCoprocVsn());
		ret.addElement("Features: " + this.getFeatures());
		
		return ret;
	}
	
	public Vector<String> getDisplayStrings(Context context)
	{
		Vector<String> ret = new Vector<String>();
		ret.addElement(context.getString(R.string.rt_info_source, this.getSource()));
		ret.addElement(context.getString(R.string.rt_info_serial_no, this.getSerialNo()));
		ret.addElement(context.getString(R.string.rt_info_version, this.getVersion()));
		ret.addElement(context.getString(R.string.rt_info_address, this.getBdAddress()));
		ret.addElement(context.getString(R.string.rt_info_coprocessor, this.getCoprocVsn()));
		ret.addElement(context.getString(R.string.rt_info_features, this.getFeatures()));
		
		return ret;
	}
	
	public boolean hasInfo()
	{
		// True only after set has received a source with content.
		return StrUtils.hasContent(m_source);
	}
	
	public String getSource()
	{
		return m_source;
	}
	
	public String getSerialNo()
	{
		return m_serialNo;
	}
	
	public String getVersion()
	{
		return m_version;
	}
	
	public String getBdAddress()
	{
		return m_bdAddress;
	}
	
	public String getCoprocVsn()
	{
		return m_coprocVsn;
	}
	
	public String getFeatures()
	{
		return m_features;
	}
}
