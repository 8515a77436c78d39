package com.BRADALOR.Common.Trips;

import com.BRADALOR.Lib.StrUtils;

import java.io.Serializable;

/**
 * LatLon - lat lon holder 
 * used for geo data in Trips
 *
 */
public class LatLon implements Serializable
{
	// Object info
	private static final long serialVersionUID = 1L;
	
	// Data: member variables
	private float				m_latitude;
	private float				m_longitude;
	
	/**
	 * default constructor
	 */
	public LatLon()
	{
		clear();
	}
	
	/**
	 * constructor 2 floats
	 */
	public LatLon(float latitude, float longitude)
	{
		set(latitude, longitude);
	}

	/**
	 * is the lat lon valid (inside the accepted latitude / longitude box)
	 */
	public boolean isValid()
	{
		// test now
		if (	
				false 
				|| (m_longitude < -170.0f)
				|| (m_longitude > -50.0f)
				|| (m_latitude < 12.0f)
				|| (m_latitude > 80.0f)
		)
		{
			return false;
		}
		
		return true;
	}
	
	public void clear()
	{
		setLatitude(0.0f);
		setLongitude(0.0f);
	}
	
	public void set(LatLon location)
	{
		setLatitude(location.getLatitude());
		setLongitude(location.getLongitude());
	}
	
	public void set(float latitude, float longitude)
	{
		setLatitude(latitude);
		setLongitude(longitude);
	}
	
	public void set(String latitude, String longitude)
	{
		setLatitude(StrUtils.toFloat(latitude, 0.0f));
		setLongitude(StrUtils.toFloat(longitude, 0.0f));
	}
	
	// "<lat>,<lon>"
	public String toString()
	{
		return getLatitude() + "," + getLongitude();
	}
	
	// convert
	public boolean fromString(String data)
	{
		boolean bRet = false;
		// Cleared first, so a failed parse leaves the point at 0,0.
		clear();
		
		// split
		String [] tokens = StrUtils.split(data, ',');
		
		// make sure min size is 2
		if (tokens.length >= 2)
		{
			set(tokens[0], tokens[1]);
			// Returns true once two tokens are present, even if they do not parse. Such tokens
			// become 0.0.
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * Latitude data member
	 */
	public float getLatitude()
	{
		return m_latitude;
	}
	
	/**
	 * Latitude data member
	 */
	public void setLatitude(float p_latitude)
	{
		m_latitude = p_latitude;
	}

	/**
	 * Longitude data member
	 */
	public float getLongitude()
	{
		return m_longitude;
	}
	
	/**
	 * Longitude data member
	 */
	public void setLongitude(float p_longitude)
	{
		m_longitude = p_longitude;
	}

}
