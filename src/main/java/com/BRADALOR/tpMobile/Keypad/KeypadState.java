/*
 * Lazily creates one KeypadState per process and holds the keypad driver ID, driver name, company
 * details and manifest number in it. clear resets the strings to empty and replaces the company
 * details.
 */
package com.BRADALOR.tpMobile.Keypad;

import com.BRADALOR.Common.CompanyDetails;

public class KeypadState
{
	private static KeypadState m_instance=null;
	
	private String m_driverID;
	private String m_driverName;
	private CompanyDetails m_companyDetails=null;
	private String m_manifestNumber;
	
	private KeypadState()
	{
		m_companyDetails=new CompanyDetails();
		clear();
	}
	
	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized KeypadState getInstance()
	{
		if (m_instance==null)
			m_instance= new KeypadState();
		return m_instance;
	}
	
	public void clear()
	{
		m_driverID="";
		m_driverName="";
		m_manifestNumber="";
		
		m_companyDetails=new CompanyDetails();
	}
	
	public String getDriverID()	{ return m_driverID; }
	public void setDriverID(String value)
	{ 
		// The value must be non-null, since trim is called on it; surrounding whitespace is
		// removed.
		m_driverID=value.trim();
	}
	
	public void setDriverName(String value)
	{
		m_driverName = value.trim();
	}
	
	public String getDriverName()		{  return m_driverName;	}
	
	public CompanyDetails getCompanyDetails()	{  return m_companyDetails;	}
	public void setCompanyDetails(CompanyDetails value)	{  m_companyDetails=value;	}
	
	public String getManifestNumber(){ return m_manifestNumber;	}
	/**
	 * A null value is stored as "", so getManifestNumber never returns null; unlike the driver
	 * fields, the value is not trimmed.
	 */
	public void setManifestNumber(String value)
	{
		m_manifestNumber=value;
		if(m_manifestNumber == null) {
			m_manifestNumber = "";
		}
	}
}
