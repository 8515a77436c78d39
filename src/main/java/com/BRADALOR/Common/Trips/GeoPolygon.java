package com.BRADALOR.Common.Trips;

import com.BRADALOR.Lib.StrUtils;

import java.util.Enumeration;
import java.util.Vector;

// a polygon - list of points
public class GeoPolygon extends GeoLocation
{
	// Object info
	private static final long serialVersionUID = -324698412313971390L;
	
	// Data: member variables
	private Vector<LatLon>	m_poly = null;		
	
	// Polygon bounds
	protected float			m_boundaryLeft;
	protected float			m_boundaryTop;
	protected float			m_boundaryRight;
	protected float			m_boundaryBottom;

	// cached vertex coordinates for the point-in-polygon test
	float [] m_xp = null;
	float [] m_yp = null;
	
	// Construction
	public GeoPolygon()
	{
		clear();
	}
	
	/**
	* clear - clear this object
	*/
	public void clear()
	{
		// set type
		super.setType(TYPE_POLY);
		
		// clear polygon
		m_poly = new Vector<LatLon>(8);
		m_xp = null;
		m_yp = null;
		// Starts as an inverted box so the first vertex sets every bound. An empty polygon fails
		// every bounds test.
		m_boundaryLeft		= 100000;
		m_boundaryTop 		= -100000;
		m_boundaryRight		= -100000;
		m_boundaryBottom	= 100000;
	}

	/**
	* addVertex - add polygon vertex
	*/
	public void addVertex(LatLon point)
	{
		if (point != null)
		{
			m_poly.addElement(point);
			// Vertices changed, so the cached arrays are rebuilt at the next pointInside.
			m_xp = null;
			m_yp = null;

			// bounds
			if (point.getLongitude() < m_boundaryLeft) m_boundaryLeft = point.getLongitude();
			if (point.getLatitude() > m_boundaryTop) m_boundaryTop = point.getLatitude();
			if (point.getLongitude() > m_boundaryRight) m_boundaryRight = point.getLongitude();
			if (point.getLatitude() < m_boundaryBottom) m_boundaryBottom = point.getLatitude();
		}
	}
	
	/**
	* getNumOfVertices - returns number of vertices
	*/
	public int getNumOfVertices()
	{
		return m_poly.size();
	}
	
	/**
	* getVertex - return vertex from index, null if failed
	*/
	public LatLon getVertex(int index)
	{
		 // Returns null for an out-of-range index instead of throwing.
		 return (index >= 0 && index < m_poly.size()) ? m_poly.elementAt(index) : null;
	}

	/**
	 * toString - "geo=2,<lat>,<lon>,<lat1>,<lon1>,<lat2>,<lon2>,..."
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(m_poly.size() *  15);
		sb.append("geo=");
		sb.append(getType());
		Enumeration<LatLon> e = m_poly.elements();
		while (e.hasMoreElements())
		{
			LatLon loc = e.nextElement();
			sb.append(",");
			sb.append(loc.toString());
		}
		return sb.toString();
	}
	
	/** fromString - parse from encoded string */
	public boolean fromString(String data)
	{
		boolean bRet = false;
		
		// check for a prefix match
		// "geo=2,<lat>,<lon>,<lat1>,<lon1>,<lat2>,<lon2>,..."
		String strCheck = "geo";
        String tmpData = data;
        tmpData = StrUtils.getParseValue(data, strCheck, tmpData); // check for prefix
		String [] tokens = StrUtils.split(tmpData, ',');
		
		// make sure min size is 4
		if (tokens.length >= 4)
		{
			// check if can recognize this type
			int type = StrUtils.toInt(tokens[0], TYPE_NONE);
			
			if (type == TYPE_POLY)
			{
				// Tokens after the type are read as lat/lon pairs, and an odd trailing token is
				// ignored. For example, "geo=2,1,2,3,4,5" gives 2 vertices. Vertices are added to
				// those already present, and nothing is cleared first.
				int num = (tokens.length - 1) / 2;
				
				for (int i = 0; i < num; i++)
				{
					LatLon loc = new LatLon();
					loc.set(tokens[i * 2 + 1], tokens[i * 2 + 1 + 1]);
					addVertex(loc);
				}
				
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * pointInside - is the point inside the geoPolygon
	 * @param point - point to test
	 * @return true / false
	 */
	public boolean pointInside(LatLon point)
	{
		boolean bRet = false;

		// A cheap bounding-box test first. A null point throws here.
		if (pointInBoundaries(point))
		{
			// build the coordinate arrays once, reused until vertices change
			if (m_xp == null || m_yp == null)
			{
				m_xp = new float[m_poly.size()];
				m_yp = new float[m_poly.size()];
				for (int i = 0; i < m_poly.size(); i++)
				{
					LatLon loc = m_poly.elementAt(i);
					m_xp[i] = loc.getLongitude();
					m_yp[i] = loc.getLatitude();
				}
			}

			// invoke static function
			bRet = pointInPolygon(point.getLongitude(), point.getLatitude(), m_xp, m_yp);
		}
		return bRet;
	}
	
	/**
	 * checks the point towards routeMap poly. return true for inside poly
	 * @param pntX longitude
	 * @param pntY latitude
	 * @param xp an array of longitude (x) for the border
	 * @param yp an array of latitude (y) for the border
	 * @return boolean
	 */
	private static boolean pointInPolygon(float pntX, float pntY, float xp[], float yp[])
	{
		int       i, j, npol;
		boolean   inside = false;
		
		try {
			npol = xp.length < yp.length ? xp.length : yp.length;
			
			// Even-odd ray casting: each polygon edge that crosses the horizontal line through the
			// point, to the right of the point, flips inside. j trails i, so the last edge closes
			// the ring back to vertex 0.
			for (i=0, j=npol-1; i < npol; j=i++)
			{
				// y
				if (( (yp[i]<=pntY) && (pntY<yp[j]) ) || ((yp[j]<=pntY) && (pntY<yp[i]) ) )
				{
					// x
					if (pntX < (xp[j]-xp[i]) * (pntY-yp[i]) / (yp[j]-yp[i]) + xp[i])
					{
						if (inside) inside = false; else inside = true;
					}
				}
			}
		} catch (Exception e2) {
			System.err.println("pointInPolygon: " + e2.getMessage());
		}
		return inside;
	}

	private boolean pointInBoundaries(LatLon point)
	{
		return
			!(point.getLongitude() < m_boundaryLeft) &&
			!(point.getLongitude() > m_boundaryRight) &&
			
			!(point.getLatitude() > m_boundaryTop) &&
			!(point.getLatitude() < m_boundaryBottom);
	}

	/**
	 * getReferencePoint - used to show the node on map (default center of radius / first point of poly (if valid))
	 */
	@Override
	public LatLon getReferencePoint()
	{
		// Returns a new 0,0 point for an empty polygon, never null.
		return (m_poly == null || m_poly.size() < 1) ? new LatLon() : m_poly.elementAt(0);
	}
}
