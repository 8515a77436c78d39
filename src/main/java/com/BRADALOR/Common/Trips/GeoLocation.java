package com.BRADALOR.Common.Trips;

import java.io.Serializable;

// abstract parent class for GeoPoint, GeoPolygon
public abstract class GeoLocation implements Serializable
{
	// Object info
	private static final long serialVersionUID = 1L;
	
	// definitions
	public static final int TYPE_NONE = 0;
	public static final int TYPE_POINT = 1;
	public static final int TYPE_POLY = 2;
	/**
	 * setType maps any value outside TYPE_NONE to TYPE_LAST back to TYPE_NONE.
	 */
	private static final int TYPE_LAST = 2;			// bounds for valid types
	
	// Data: member variables
	private int m_type			= TYPE_NONE;

	// abstract
	public abstract void clear();
	public abstract String toString();
	public abstract boolean fromString(String str);		// returns true when successful 
	
	/**
	 * pointInside - is the point inside the geoLocation
	 * @param point - point to test
	 * @return true / false
	 */
	public abstract boolean pointInside(LatLon point);

	/**
	 * getReferencePoint - used to show the node on map (default center of radius / first point of poly (if valid))
	 */
	public abstract LatLon getReferencePoint();

	/**
	 * getType - Type
	 */
	public int getType() {
		return m_type;
	}

	/**
	 * setType - Type
	 */
	public void setType(int type) 
	{
		m_type = type;

		// validate
		if (m_type < TYPE_NONE || m_type > TYPE_LAST) m_type = TYPE_NONE;
	}
}
