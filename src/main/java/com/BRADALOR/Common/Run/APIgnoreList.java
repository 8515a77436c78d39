/*
 * Keeps a list of addresses, each with a timestamp, and reports whether an address should still be
 * ignored. add inserts an address or refreshes the timestamp of an existing one. isIgnored and
 * removeOldDevices drop entries whose age exceeds the maximum age, so expired addresses are
 * removed either when they are looked up or in bulk. Every lookup goes through getDevice, a
 * case-insensitive linear search. Exceptions are logged to SysLog and swallowed, leaving results
 * at their defaults.
 */
package com.BRADALOR.Common.Run;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.SysLog;

import java.util.Enumeration;
import java.util.Vector;

public class APIgnoreList
{
	private class OneDevice
	{
        private String 		m_address;
        private DTDateTime 	m_dt;
        
        public OneDevice(String address)
        {
        	m_address 	= address;
        	m_dt 		= new DTDateTime();
        }
        
        public OneDevice(String address, DTDateTime dt)
        {
        	m_address 	= address;
        	m_dt 		= dt;
        }
        
		public String getAddress() 		{	return m_address;							}
		public DTDateTime getTimestamp()		{	return m_dt;						}
		public void setTimestamp(DTDateTime value) 	{	m_dt = value;							}
		
		public DTTimeSpan getAge()
		{
			// A null timestamp yields a zero age, so such an entry is never older than the maximum
			// age and never expires.
			return ((m_dt == null) ? new DTTimeSpan(0L) : new DTTimeSpan(new DTDateTime(), m_dt));
		}        
	}
	private Vector <OneDevice> m_devices = new Vector <OneDevice>(10, 5);
	private DTTimeSpan m_maxAge = new DTTimeSpan(2, 0, 0);

	public APIgnoreList() { }

	public void clear()
	{
		m_devices.removeAllElements();
	}
	public int size() { return m_devices.size(); }

	public void add(String address)
	{
		add(address, new DTDateTime());
	}
	
	public void add(String address, DTDateTime dt)
	{
		try
		{
			// Matching ignores case, so adding "AB" after "ab" refreshes the one existing entry
			// instead of adding a second.
			OneDevice d = getDevice(address);
			if (d == null)
			{ // can't find the device, so add it
				m_devices.addElement(new OneDevice(address, dt));
			}
			else
			{ // update the current entry with the new time.
				d.setTimestamp(dt);
			}
		}
		catch (Exception e) { SysLog.add(e, "APIgnoreList.add"); }
	}

	public boolean isIgnored(String address)
	{
		boolean ignored = false;
		try
		{
			OneDevice d = getDevice(address);
			if (d != null)
			{
				// An expired entry is removed here as a side effect of the check and the call
				// returns false; the address is ignored again only after another add.
				if (d.getAge().getTime() > m_maxAge.getTime())
				{ // remove this device
					m_devices.removeElement(d);
				} else
				{ // keep this device, it has not timed out
					ignored = true;
				}
			}
		} catch (Exception e)
		{ SysLog.add(e, "isIgnored");
		}
		return ignored;
	}

	public void removeOldDevices()
	{
		try
		{
			Enumeration <OneDevice> e = m_devices.elements();
			// Removal waits for a second pass so the vector is not changed while its enumeration
			// is still running.
			Vector <OneDevice> toRemove = new Vector <OneDevice>();
			while (e.hasMoreElements())
			{
				OneDevice d = e.nextElement();
				if (d.getAge().getTime() > m_maxAge.getTime())
					toRemove.addElement(d);
			}
			for (int i = 0; i < toRemove.size(); i++)
			{
				m_devices.removeElement(toRemove.elementAt(i));
			}
		}
		catch (Exception e) { SysLog.add(e, "removeOldDevices"); }
	}
	
	public boolean hasDevice(String address)
	{
		return getDevice(address) != null;
	}

	private OneDevice getDevice(String address)
	{
		OneDevice ret = null;
		try
		{
			Enumeration <OneDevice> e = m_devices.elements();
			while (e.hasMoreElements())
			{
				OneDevice d = e.nextElement();
				// A null argument makes equalsIgnoreCase return false, so a null address never
				// matches.
				if (d.getAddress().equalsIgnoreCase(address))
				{ // found the device
					ret = d;
					break;
				}
			}
		} catch (Exception e)
		{
			SysLog.add(e, "");
		}
		return ret;
	}
	/**
	 * @return the m_maxAge
	 */
	public DTTimeSpan getMaxAge()
	{
		return m_maxAge;
	}
	/**
	 * @param value the m_maxAge to set
	 */
	public void setMaxAge(DTTimeSpan value)
	{
		// The new span is compared by getTime on the next isIgnored or removeOldDevices call.
		m_maxAge = value;
	}
}
