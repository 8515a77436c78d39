package com.BRADALOR.Common.Trips;

import com.BRADALOR.Lib.GeoUtils;
import com.BRADALOR.Lib.StrUtils;

// one geo point with a radius, can be circle
// "geo=1,<lat>,<lon>,<rad meter>"
public class GeoPoint extends GeoLocation
{
	// Object info
	private static final long serialVersionUID = 1L;
	
	// Data: member variables
	private LatLon				m_center = null;
	private float				m_radius = 0.0f;		// meters

	// constructors
	public GeoPoint()
	{
		clear();
	}
	
	/**
	* clear - clear this object
	*/
	public void clear()
	{
		// set type
		super.setType(TYPE_POINT);
		
		// Reuses the existing center object, so references handed out by getCenter stay valid and
		// get reset to 0,0.
		if (m_center == null)
			m_center = new LatLon();
		else
			m_center.clear();
		
		setRadius(0.0f);
	}

	/**
	 * toString - "geo=1,<lat>,<lon>,<rad meter>"
	 */
	public String toString()
	{
		return "geo="+getType()+","+m_center.toString()+","+getRadius();
	}
	
	/** fromString - parse from encoded string */
	public boolean fromString(String data)
	{
		boolean bRet = false;
		
		// check for a prefix match
		// point geo=1,<lat>,<lon>,<rad meter>
		String strCheck = "geo";
        String tmpData = data;
        // Strips the "geo=" prefix if present. Tokens are then the type, lat, lon and radius.
        tmpData = StrUtils.getParseValue(data, strCheck, tmpData); // check for prefix
		String [] tokens = StrUtils.split(tmpData, ',');
		
		// make sure min size is 4
		if (tokens.length >= 4)
		{
			// check if can recognize this type
			int type = StrUtils.toInt(tokens[0], TYPE_NONE);
			
			// A string of another geo type returns false and leaves this point unchanged.
			if (type == TYPE_POINT)
			{
				m_center.setLatitude(StrUtils.toFloat(tokens[1], 0.0f));
				m_center.setLongitude(StrUtils.toFloat(tokens[2], 0.0f));
				setRadius(StrUtils.toFloat(tokens[3], 0.0f));
				
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * pointInside - is the point inside the geoPoint
	 * @param point - point to test
	 * @return true / false
	 */
	public boolean pointInside(LatLon point)
	{
		boolean bRet = false;
		// A radius of 0 or less never contains any point, including the center.
		if (point != null && m_radius > 0.0f)
		{
			// check distance
			double distance = GeoUtils.distance2P(
					m_center.getLatitude(),
					m_center.getLongitude(),
					
					point.getLatitude(),
					point.getLongitude()
			);
			
			// convert to meters
			distance *= 1000.0;

			// check
			bRet = (distance <= m_radius);
		}
		return bRet;
	}

	// Geo center
	public LatLon getCenter() {
		return m_center;
	}

	public void setCenter(LatLon m_center) {
		// Copies the values into the existing center. A null argument throws.
		this.m_center.set(m_center);
	}
	
	// Radius, in meters
	public float getRadius() {
		return m_radius;
	}

	public void setRadius(float m_radius) {
		this.m_radius = m_radius;
	}

	/**
	 * getReferencePoint - used to show the node on map (default center of radius / first point of poly (if valid))
	 */
	public LatLon getReferencePoint()
	{
		return (m_center == null) ? new LatLon() : m_center;
	}
	
	
}
