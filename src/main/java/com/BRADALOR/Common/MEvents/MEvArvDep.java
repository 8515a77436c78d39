/*
 * Represents an arrival or departure mobile event holding a position, an odometer reading, a type
 * (arrival, departure or unknown) and a mode (manual, automatic or unknown). An event is built in
 * one of two ways: directly from field values, or from the defaults of the two-argument
 * constructor followed by fromString on a serialized body. toString appends the fields as keyed
 * parameters after the base part, and fromString reads the same keys back. toFullString puts the
 * base full string in front, so the key names used in toString and fromString must stay in step.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.Params;
import com.BRADALOR.Lib.StrUtils;

//---------------------------------------------------------------------------
public class MEvArvDep extends MobileEvent
{
	/**
	 * Mode codes stored in m_mode; setMode accepts any int, so values outside 0 to 2 are kept as
	 * given.
	 */
	public static final int AD_MODE_UNK = 0;
	public static final int AD_MODE_MAN = 1;
	public static final int AD_MODE_AUTO = 2;

	/**
	 * Type codes stored in m_type and written under the key "arv"; setType does no range check on
	 * them either.
	 */
	public static final int AD_TYPE_UNK = 0;
	public static final int AD_TYPE_ARV = 1;
	public static final int AD_TYPE_DEP = 2;

	private float m_lat;
	private float m_lon;
	/**
	 * Declared float, but each shown write path stores a whole number: the constructor takes an
	 * int and the float setter truncates, so 12.7 becomes 12.0.
	 */
	private float m_odometer;
	private int m_type;
	private int m_mode;

	//---------------------------------------------------------------------------
	public MEvArvDep(DTDateTime dt, String driverID) {
		super(dt, driverID);
		// Fixed event type code for this subclass; the other two constructors reach it through
		// this(dt, driverID).
		setEventType(36);
		m_lat = 0.0f;
		m_lon = 0.0f;
		m_odometer = 0;
		m_type = AD_TYPE_UNK;
		m_mode = AD_MODE_UNK;
	}

	//---------------------------------------------------------------------------
	public MEvArvDep(DTDateTime dt, String driverID, float lat, float lon, int odometer, int adType, int adMode) {
		this(dt, driverID);
		m_lat = lat;
		m_lon = lon;
		m_odometer = odometer;
		m_type = adType;
		m_mode = adMode;
	}

	public MEvArvDep(DTDateTime dt, String body, byte syntaxVsn) {
		// The driver ID starts empty here and is filled from the body, since fromString begins
		// with super.fromString.
		this(dt, "");
		fromString(body);
	}
	
	@Override
	public String getEventSymbol() {
		return "ADP";
	}

	//---------------------------------------------------------------------------
	@Override
	public String toString() {
		Params par = new Params();
		par.add("lat", getLat());
		// Longitude is keyed "long", the same key fromString reads; renaming it on one side only
		// would lose the value on a round trip.
		par.add("long", getLon());
		par.add("odo", getOdometer());
		par.add("arv", getType());
		par.add("mode", getMode());
		return super.toString() + ";" + par.toString();
	}

	//---------------------------------------------------------------------------
	@Override
	public void fromString(String sStr) {
		super.fromString(sStr);
		// Latitude and longitude are read as strings and converted by the String setters, which
		// pass 0.0f as the fallback to StrUtils.toFloat.
		setLat(StrUtils.getParseValue(sStr, "lat", "0"));
		setLon(StrUtils.getParseValue(sStr, "long", "0"));
		setOdometer(StrUtils.getParseValue(sStr, "odo", 0f));

		setType(StrUtils.getParseValue(sStr, "arv", 0));
		setMode(StrUtils.getParseValue(sStr, "mode", 0));
	}

	//---------------------------------------------------------------------------
	@Override
	public String toFullString() {
		// The full form is the base full string, a semicolon, then this event's toString output.
		StringBuffer sb = new StringBuffer(super.toFullString());
		sb.append(";");
		sb.append(toString());
		return sb.toString();
	}

	//---------------------------------------------------------------------------
	public float getLat() {
		return m_lat;
	}

	//---------------------------------------------------------------------------
	public void setLat(float value) {
		m_lat = value;
	}

	//---------------------------------------------------------------------------
	public void setLat(String value) {
		setLat(StrUtils.toFloat(value, 0.0f));
	}

	//---------------------------------------------------------------------------
	public float getLon() {
		return m_lon;
	}

	//---------------------------------------------------------------------------
	public void setLon(float value) {
		m_lon = value;
	}

	//---------------------------------------------------------------------------
	public void setLon(String value) {
		setLon(StrUtils.toFloat(value, 0.0f));
	}

	//---------------------------------------------------------------------------
	public int getType() {
		return m_type;
	}

	//---------------------------------------------------------------------------
	public void setType(int value) {
		this.m_type = value;
	}

	//---------------------------------------------------------------------------
	public int getMode() {
		return m_mode;
	}

	//---------------------------------------------------------------------------
	public void setMode(int value) {
		this.m_mode = value;
	}

	//---------------------------------------------------------------------------
	public float getOdometer() {
		return m_odometer;
	}

	//---------------------------------------------------------------------------
	private void setOdometer(int value) {
		this.m_odometer = value;
	}
	//---------------------------------------------------------------------------
	public void setOdometer(float value) {
		// The cast truncates toward zero: 99.9 is stored as 99.0 and -0.5 as 0.0.
		this.m_odometer = (int)value;
	}
}
