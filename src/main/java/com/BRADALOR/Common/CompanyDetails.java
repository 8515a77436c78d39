/*
 * Holds a company's name, time offsets, address, an authority-enabled flag and a separate
 * hours-of-service address, all as plain fields with getters and setters. set fills them from a
 * key/value Hashtable and converts offsets from hours to minutes. toString persists them as a
 * semicolon-separated key=value string that fromString parses back. getDiagStrings renders the
 * same fields as labelled lines. The Hashtable keys and the serialized keys differ, so each format
 * has to be edited in its own method.
 */
package com.BRADALOR.Common;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Hashtable;
import java.util.Vector;

public class CompanyDetails
{
	private String m_name = "";
	/**
	 * Holds minutes when filled by set; an offset of 5.5 hours is held as 330. toString and
	 * fromString carry the number unchanged.
	 */
	private int m_gmtOffset = 0;
	private int m_dstOffset = 0;
	
	private String m_addr = "";
	private String m_city = "";
	private String m_pCod = "";
	private String m_stat = "";
	private String m_ctry = "";
	
	private boolean m_authorityEnabled = false;
	
	private String m_hosAddr = "";
	private String m_hosCity = "";
	private String m_hosPCod = "";
	private String m_hosStat = "";
	private String m_hosCtry = "";
	
	//---------------------------------------------------------------------------
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("cmp=");
		sb.append(this.getName());
		
		sb.append(";gmt=");
		sb.append(String.valueOf(this.getGmtOffset()));
		
		sb.append(";dst=");
		sb.append(String.valueOf(this.getDstOffset()));
		
		sb.append(";addr1=");
		sb.append(String.valueOf(this.getAddr()));
		
		sb.append(";city=");
		sb.append(String.valueOf(this.getCity()));
		
		sb.append(";pcod=");
		sb.append(String.valueOf(this.getPCode()));
		
		sb.append(";stat=");
		sb.append(String.valueOf(this.getState()));
		
		sb.append(";ctry=");
		sb.append(String.valueOf(this.getCountry()));
		
		// The flag is written as 1 or 0, and fromString reads it back with getParseValue rather
		// than the prefix lookup used for the text fields.
		sb.append(";auen=");
		sb.append(this.getAuthorityEnabled() ? "1" : "0");
		
		sb.append(";hosaddr=");
		sb.append(this.getHosAddr());
		
		sb.append(";hoscity=");
		sb.append(this.getHosCity());
		
		sb.append(";hospcod=");
		sb.append(this.getHosPCode());
		
		sb.append(";hosstat=");
		sb.append(this.getHosState());
		
		sb.append(";hosctry=");
		sb.append(this.getHosCountry());
		
		return sb.toString();
	}
	
	//---------------------------------------------------------------------------
	public void fromString(String sStr)
	{
		try
		{ 
			this.setName(StrUtils.getValueStartingWith(sStr, "cmp=",";",""));
			
			// A missing offset falls back to "0", and a non-numeric one is turned into 0 by toInt.
			String sGmt = StrUtils.getValueStartingWith(sStr, "gmt=",";","0"); 
			this.setGmtOffset(StrUtils.toInt(sGmt, 0));
	
			String sDst = StrUtils.getValueStartingWith(sStr, "dst=",";","0"); 
			this.setDstOffset(StrUtils.toInt(sDst, 0));
	
			this.setAddr(StrUtils.getValueStartingWith(sStr, "addr1=",";",""));
			this.setCity(StrUtils.getValueStartingWith(sStr, "city=",";",""));
			this.setPCode(StrUtils.getValueStartingWith(sStr, "pcod=",";",""));
			this.setState(StrUtils.getValueStartingWith(sStr, "stat=",";",""));
			this.setCountry(StrUtils.getValueStartingWith(sStr, "ctry=",";",""));
			
			this.setAuthorityEnabled(StrUtils.getParseValue(sStr, "auen", false));
			
			this.setHosAddr(StrUtils.getValueStartingWith(sStr, "hosaddr=",";",""));
			this.setHosCity(StrUtils.getValueStartingWith(sStr, "hoscity=",";",""));
			this.setHosPCode(StrUtils.getValueStartingWith(sStr, "hospcod=",";",""));
			this.setHosState(StrUtils.getValueStartingWith(sStr, "hosstat=",";",""));
			this.setHosCountry(StrUtils.getValueStartingWith(sStr, "hosctry=",";",""));
		}
		catch (Exception e)
		{
			SysLog.add(e,"CompanyDetails fromString()");
		}
	}

	/*
	 * Set values from a result hashtable. GMT/DST offsets come in hours and are saved as minutes.
	 */
	//---------------------------------------------------------------------------
	public void set(Hashtable <String,String> htResults)
	{
		// Company details

		if (htResults.containsKey("cname"))
		{
			// Only keys present in the table are applied, and absent keys leave the current value
			// untouched, so set can merge partial results into existing details.
			setName(htResults.get("cname").toString());
		}

		if (htResults.containsKey("gmtoffs"))
		{
			String tmp = htResults.get("gmtoffs").toString();
			float val = StrUtils.toFloat(tmp, 0);
			// The float-to-int cast truncates toward zero: '5.5' gives 330, '-3.75' gives -225,
			// and '0.01' gives 0 because 0.6 minutes is dropped.
			setGmtOffset((int)(val * 60));
		}

		if (htResults.containsKey("dstoffs"))
		{
			String tmp = htResults.get("dstoffs").toString();
			float val = StrUtils.toFloat(tmp, 0);
			setDstOffset((int)(val * 60));
		}

		if (htResults.containsKey("addr1"))
		{
			setAddr(htResults.get("addr1"));
		}

		if (htResults.containsKey("city"))
		{
			setCity(htResults.get("city").toString());
		}

		// The table uses 'postcode' while the serialized form uses 'pcod'; in the same way the
		// offsets come in as 'gmtoffs'/'dstoffs' but are written as 'gmt'/'dst'.
		if (htResults.containsKey("postcode"))
		{
			setPCode(htResults.get("postcode").toString());
		}

		if (htResults.containsKey("state"))
		{
			setState(htResults.get("state").toString());
		}

		if (htResults.containsKey("ctry"))
		{
			setCountry(htResults.get("ctry").toString());
		}

		if (htResults.containsKey("auen"))
		{
			// Only a value of exactly 0 after trimming disables the flag; any other value,
			// including an empty string, enables it.
			this.setAuthorityEnabled(!htResults.get("auen").toString().trim().equals("0"));
		}

		if (htResults.containsKey("hosaddr"))
		{
			//set hours of service rules address 
			setHosAddr(htResults.get("hosaddr"));
		}

		if (htResults.containsKey("hoscity"))
		{
			//set hours of service rules city
			setHosCity (htResults.get("hoscity"));
		}
		// The table key is 'hospostcode', whereas toString writes and fromString reads 'hospcod'.
		if (htResults.containsKey("hospostcode"))
		{
			//set hours of service rules postal code 
			setHosPCode(htResults.get("hospostcode"));
		}
		if (htResults.containsKey("hosstate"))
		{
			//set hours of service rules state
			setHosState(htResults.get("hosstate"));
		}
		if (htResults.containsKey("hosctry"))
		{
			//set hours of service rules country  
			setHosCountry(htResults.get("hosctry"));
		}
	}

	//---------------------------------------------------------------------------
	public Vector<String> getDiagStrings()
	{
		Vector<String> ret = new Vector<String>();
		ret.addElement("Company: " + getName());
		ret.addElement("Addr: " + getAddr());
		ret.addElement("City: " + getCity());
		ret.addElement("PCode: " + getPCode());
		ret.addElement("State: " + getState());
		ret.addElement("Country: " + getCountry());
		// Offsets are shown in their stored units, which are minutes when they were set from the
		// table.
		ret.addElement("GMT/DST offset: " + String.valueOf(getGmtOffset()) + "/" + String.valueOf(getDstOffset()));
		ret.addElement("Authority: " + StrUtils.bToYesNo(getAuthorityEnabled()));
		ret.addElement("HosAddr: " + getHosAddr());
		ret.addElement("HosCity: " + getHosCity());
		ret.addElement("HosPCode: " + getHosPCode());
		ret.addElement("HosState: " + getHosState());
		ret.addElement("HosCountry: " + getHosCountry());
		return ret;
	}

	//---------------------------------------------------------------------------
	public int getDstOffset()
	{
		return m_dstOffset;
	}
	public void setDstOffset(int val)
	{
		m_dstOffset = val;
	}
	
	//---------------------------------------------------------------------------
	public int getGmtOffset()
	{
		return m_gmtOffset;
	}
	public void setGmtOffset(int val)
	{
		m_gmtOffset = val;
	}

	//---------------------------------------------------------------------------
	public String getName()
	{
		return m_name;
	}
	public void setName(String val)
	{
		m_name = val;
	}
	
	//---------------------------------------------------------------------------
	public String getAddr()
	{
		return m_addr;
	}
	public void setAddr(String val)
	{
		m_addr = val;
	}
	
	//---------------------------------------------------------------------------
	public String getCity()
	{
		return m_city;
	}
	public void setCity(String val)
	{
		m_city = val;
	}
	
	//---------------------------------------------------------------------------
	public String getPCode()
	{
		return m_pCod;
	}
	public void setPCode(String val)
	{
		m_pCod = val;
	}
	
	//---------------------------------------------------------------------------
	public String getState()
	{
		return m_stat;
	}
	public void setState(String val)
	{
		m_stat = val;
	}
	
	//---------------------------------------------------------------------------
	public String getCountry()
	{
		return m_ctry;
	}
	public void setCountry(String val)
	{
		m_ctry = val;
	}

	//---------------------------------------------------------------------------
	public boolean getAuthorityEnabled()
	{
		return m_authorityEnabled;
	}
	public void setAuthorityEnabled(boolean val)
	{
		m_authorityEnabled = val;
	}
	
	//---------------------------------------------------------------------------
	public String getHosAddr()
	{
		return m_hosAddr;
	}
	public void setHosAddr(String val)
	{
		m_hosAddr = val;
	}
	
	//---------------------------------------------------------------------------
	public String getHosCity()
	{
		return m_hosCity;
	}
	public void setHosCity(String val)
	{
		m_hosCity = val;
	}
	
	//---------------------------------------------------------------------------
	public String getHosPCode()
	{
		return m_hosPCod;
	}
	public void setHosPCode(String val)
	{
		m_hosPCod = val;
	}
	
	//---------------------------------------------------------------------------
	public String getHosState()
	{
		return m_hosStat;
	}
	public void setHosState(String val)
	{
		m_hosStat = val;
	}
	
	//---------------------------------------------------------------------------
	public String getHosCountry()
	{
		return m_hosCtry;
	}
	public void setHosCountry(String val)
	{
		m_hosCtry = val;
	}
}
