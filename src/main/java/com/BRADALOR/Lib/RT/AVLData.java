/*
 * Holds one tracker position record. It is decoded from a 28-byte device record, built from
 * values, or read back from a semicolon-separated key=value string that toSharedString produces.
 * The byte and value constructors both run adjustTestData, which replaces a record carrying one
 * fixed timestamp with simulated position, speed and odometer values chosen by the static Simulate
 * flags. hasValidGPS decides whether a record counts as a usable fix, and getGreaterSpeed and
 * AdjustCorrectionFix both depend on it. The string round trip restores neither the raw bytes,
 * extra1, extra2 nor the custom text.
 */
package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.ByteConversion;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.NumUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Random;
import java.util.Vector;

public class AVLData {
	// Test/debug flags for simulated data.
	public static boolean SimulateGPSSpeed = false;
	public static boolean SimulateECMSpeed = false;
	public static boolean SimulateECMOdom = true;
	public static boolean SimulateGPSLoc = true;

	/**
	 * Only the byte constructor and the copy constructor fill this array; records built from
	 * values or strings keep it zero-filled.
	 */
	private byte[] m_raw = new byte[RECSIZE];

	private String m_serialNo = "";
	private String m_custom = "";

	/**
	 * 28 bytes: four 4-byte floats at offsets 0 to 15, then twelve single bytes at offsets 16 to
	 * 27.
	 */
	public static final int RECSIZE = 28;

	// Byte offsets of the fields in the raw record.
	private static final int POS_longitude = 0;
	private static final int POS_latitude = 4;
	private static final int POS_odometer = 8;
	private static final int POS_direction = 12;
	private static final int POS_statusCode = 16;
	private static final int POS_motionStatus = 17;
	private static final int POS_ecmSpeed = 18;
	private static final int POS_year = 19;
	private static final int POS_month = 20;
	private static final int POS_day = 21;
	private static final int POS_hour = 22;
	private static final int POS_minute = 23;
	private static final int POS_second = 24;
	private static final int POS_extra1 = 25;
	private static final int POS_extra2 = 26;
	private static final int POS_extra3 = 27;

	// Parsed fields.
	private float m_longitude;
	private float m_latitude;
	private float m_direction;
	private float m_odometer;
	private float m_gpsSpeed;
	private byte m_statusCode;
	private boolean m_parsedOk;
	private byte m_motionState;
	private byte m_ecmSpeed;
	/**
	 * Holds the full year, while the byte record stores only the offset from 2000, so a stored
	 * byte of 11 becomes 2011.
	 */
	private int m_year;
	private byte m_month;
	private byte m_day;
	private byte m_hour;
	private byte m_minute;
	private byte m_second;
	/**
	 * extra1 and extra2 together carry the GPS speed in tenths; extra3 is written to and read from
	 * the shared string under the key dmy.
	 */
	private int m_extra1;
	private int m_extra2;
	private int m_extra3;

	/**
	 * Leaves isParsedOk false, so hasValidGPS rejects the empty record.
	 */
	public AVLData() {
		clear();
	}

	public AVLData(DTDateTime dt, float longitude, float latitude, float odometer, float gpsSpeed, float direction, String serialNo, String custom) {
		clear();

		// The timestamp must be set before adjustTestData, because that method decides whether to
		// simulate by comparing these time fields.
		setDateTime(dt);
		m_longitude = longitude;
		m_latitude = latitude;
		m_direction = direction;
		m_odometer = odometer;
		m_gpsSpeed = gpsSpeed;
		// Motion state and ECM speed stay zero here unless adjustTestData sets them.
		adjustTestData();

		m_statusCode = 0x01; // Means GPS is present, valid GPS is a different story.
		m_serialNo = StrUtils.notNullStr(serialNo);
		m_custom = StrUtils.notNullStr(custom);
		m_parsedOk = true;
	}

	/**
	 * Copies the raw bytes element by element into this object's own array, so later writes to the
	 * source's array do not show here. It does not run adjustTestData again.
	 */
	public AVLData(AVLData src) {
		for (int i = 0; i < RECSIZE; i++) {
			m_raw[i] = src.m_raw[i];
		}
		m_longitude = src.m_longitude;
		m_latitude = src.m_latitude;
		m_direction = src.m_direction;
		m_odometer = src.m_odometer;
		m_gpsSpeed = src.m_gpsSpeed;
		m_statusCode = src.m_statusCode;

		m_motionState = src.m_motionState;
		m_ecmSpeed = src.m_ecmSpeed;

		m_year = src.m_year;
		m_month = src.m_month;
		m_day = src.m_day;
		m_hour = src.m_hour;
		m_minute = src.m_minute;
		m_second = src.m_second;

		m_extra1 = src.m_extra1;
		m_extra2 = src.m_extra2;
		m_extra3 = src.m_extra3;

		m_parsedOk = src.m_parsedOk;
		m_serialNo = src.m_serialNo;
		m_custom = src.m_custom;
	}

	public AVLData(String sharedString) {
		// The boolean result is dropped; callers check isParsedOk instead, which stays false when
		// parsing throws.
		fromSharedString(sharedString);
	}

	/**
	 * Construct an instance from data received from the tracker.
	 */
	public AVLData(byte[] bytes, String serialNo, String custom) {
		clear();
		// A null array throws NullPointerException here, before the try block can catch it.
		int len = bytes.length;

		try {
			// A shorter array leaves the cleared record with isParsedOk false; bytes past RECSIZE
			// are ignored.
			if (len >= RECSIZE) {
				for (int i = 0; i < RECSIZE; i++)
					m_raw[i] = bytes[i];

				int pos = 0;
				// Java evaluates arguments left to right, so the four pos++ reads take bytes 0, 1,
				// 2 and 3 in order; the same holds for each following float.
				m_longitude = ByteConversion.bytes2float(bytes[pos++], bytes[pos++], bytes[pos++], bytes[pos++]);
				m_latitude = ByteConversion.bytes2float(bytes[pos++], bytes[pos++], bytes[pos++], bytes[pos++]);
				m_odometer = ByteConversion.bytes2float(bytes[pos++], bytes[pos++], bytes[pos++], bytes[pos++]);
				m_direction = ByteConversion.bytes2float(bytes[pos++], bytes[pos++], bytes[pos++], bytes[pos++]);
				m_statusCode = bytes[pos++];

				m_motionState = bytes[pos++];
				m_ecmSpeed = bytes[pos++];

				// The byte is signed, so stored values 128 to 255 read as -128 to -1 and give
				// years 1872 to 1999, which hasValidGPS rejects.
				m_year = bytes[pos++] + 2000;
				m_month = bytes[pos++];
				m_day = bytes[pos++];
				m_hour = bytes[pos++];
				m_minute = bytes[pos++];
				m_second = bytes[pos++];

				m_extra1 = ByteConversion.convertByteToInt(bytes[pos++]);
				m_extra2 = ByteConversion.convertByteToInt(bytes[pos++]);
				m_extra3 = ByteConversion.convertByteToInt(bytes[pos++]);
				// For example, extra1 = 1 and extra2 = 44 give 1*256 + 44 = 300 tenths, so a speed
				// of 30.0.
				m_gpsSpeed = ((float)(m_extra1 * 256 + m_extra2)) / 10f;

				// This runs after the time fields are decoded, because the test-data check needs
				// them.
				adjustTestData();
				m_serialNo = StrUtils.notNullStr(serialNo);
				m_custom = StrUtils.notNullStr(custom);
				m_parsedOk = true;
			}
		} catch (Exception e) {
			SysLog.add(e, "AVLData");
		}
	}

	/**
	 * Resets every parsed field and both strings, but leaves m_raw as it is.
	 */
	private void clear() {
		m_longitude = 0.0f;
		m_latitude = 0.0f;
		m_direction = 0.0f;
		m_odometer = 0.0f;
		m_statusCode = 0;

		m_motionState = 0;
		m_ecmSpeed = 0;

		m_year = 0;
		m_month = 0;
		m_day = 0;
		m_hour = 0;
		m_minute = 0;
		m_second = 0;

		m_extra1 = 0;
		m_extra2 = 0;
		m_extra3 = 0;

		m_gpsSpeed = 0.0f;
		m_parsedOk = false;
		m_serialNo = "";
		m_custom = "";
	}

	/**
	 * When a record matches, its time is replaced from a new DTDateTime. Location is jittered
	 * within about 0.25 degrees of a fixed point, because (nextFloat - 0.5)/2 lies in [-0.25,
	 * 0.25). Each other value is either simulated or zeroed according to its flag.
	 */
	private void adjustTestData() {
		// A record with this fixed timestamp is test data: replace it with simulated values.
		if((m_year == 2006) && (m_month == 12) && (m_day == 4) && (m_hour == 19) && (m_minute == 39) && (m_second == 32)) {
			DTDateTime dt =  new DTDateTime();
			setDateTime(dt);
			Random rnd = new Random();

			m_longitude = SimulateGPSLoc ? (float)(-79.65 + (rnd.nextFloat() - 0.5)/2.0) : 0.0f;
			m_latitude = SimulateGPSLoc ? (float)(43.52 + (rnd.nextFloat() - 0.5)/2.0) : 0.0f;
			m_direction = SimulateGPSSpeed ? rnd.nextFloat() * 360.0f : 0.0f;
			m_gpsSpeed = SimulateGPSSpeed ? (float)(10.0 + rnd.nextFloat() * 50.0) : 0.0f;
			// The odometer uses the new time with integer division; for example, day 3, hour 10
			// and minute 20 give (20 + 600 + 4320)/2 = 2470.
			m_odometer = SimulateECMOdom ? (m_minute + m_hour * 60 + (m_day * 24 * 60))/2 : 0;
			m_ecmSpeed = SimulateECMSpeed ? (byte)((int)m_gpsSpeed) : 0;
			if(SimulateECMSpeed || SimulateECMOdom) {
				// 0x04 sets the motion bit, and 0x02 sets engine value 2 in bits 0 and 1, as read
				// by getMotionStateEngine.
				setMotionState(SimulateECMSpeed ? (byte)0x04 : (byte)0x02);
			}
		}
	}


	/**
	 * Returns the internal array itself, so a caller's writes change this record.
	 */
	public byte[] getRawBytes() {
		return m_raw;
	}

	// Returns true if the instance has been parsed ok from the source.
	public boolean isParsedOk() {
		return m_parsedOk;
	}

	/**
	 * The checks run in order and the first failure decides. The date check rejects years outside
	 * 2011 to 2100, a month of 0 or above 12, and a day of 0 or above 31. Either coordinate close
	 * to zero, as judged by GenUtils.isSimilar, counts as no fix.
	 */
	public boolean hasValidGPS() {
		boolean ret = true;

		// Have no parse.
		if(!isParsedOk()) {
			ret = false;
		}

		// GPS status code.
		else if((m_statusCode & 0x01) != 0x01) {
			ret = false;
		}

		// Invalid datetime.
		else if((m_year < 2011) || (m_year > 2100) || m_month == 0 || m_month > 12 || m_day == 0 || m_day > 31) {
			ret = false;
		}

		// Coordinates.
		else if(m_latitude < -90.0f || m_latitude > 90.0f) {
			ret = false;
		}
		else if(m_longitude < -180.0f || m_longitude > 180.0f) {
			ret = false;
		}

		// No GPS.
		else if(GenUtils.isSimilar(m_longitude, 0.0) || GenUtils.isSimilar(m_latitude, 0.0)) {
			ret = false;
		}

		return ret;
	}

	public float getLatitude() {
		return m_latitude;
	}

	public void setLatitude(float value) {
		m_latitude = value;
	}

	public float getLongitude() {
		return m_longitude;
	}

	public void setLongitude(float value) {
		m_longitude = value;
	}

	public byte getStatusCode() {
		return m_statusCode;
	}

	public void setStatusCode(byte value) {
		m_statusCode = value;
	}

	public DTDateTime getDateTime() {
		// Builds a new DTDateTime on each call from the stored fields.
		return new DTDateTime(m_year, m_month, m_day, m_hour, m_minute, m_second);
	}
	
	/**
	 * A null value is ignored and leaves the stored time unchanged; each part except the year is
	 * narrowed to a byte.
	 */
	public void setDateTime(DTDateTime value) {
		if (value != null) {
			this.m_year = value.getYear();
			this.m_month = (byte)value.getMonth();
			this.m_day = (byte)value.getDay();
			this.m_hour  = (byte)value.getHour();
			this.m_minute = (byte)value.getMinute();
			this.m_second = (byte)value.getSecond();
		}
	}

	public byte getMotionState() {
		return m_motionState;
	}

	/**
	 * Only adjustTestData and fromSharedString set the motion state.
	 */
	private void setMotionState(byte value) {
		m_motionState = value;
	}

	// Returns 0/1/2/3.
	public byte getMotionStateEngine() {
		return (byte)(m_motionState & 0x03);
	}

	// Returns 0/1.
	public byte getMotionStateMotion() {
		return (byte)((m_motionState & 0x04) >> 2);
	}

	// Returns 0/1.
	public byte getMotionStateAutoenroute() {
		return (byte)((m_motionState & 0x08) >> 3);
	}
	
	public boolean isIdle() {
		return NumUtils.isBitSet(m_motionState, 1);
	}
	
	public boolean isInMotion() {
		return getMotionStateMotion() > 0;
	}
	
	public boolean hasEcm() {
		return isIdle() || isInMotion();
	}

	public byte getECMSpeed() {
		return m_ecmSpeed;
	}

	public void setECMSpeed(byte value) {
		m_ecmSpeed = value;
	}

	public float getGPSSpeed() {
		return m_gpsSpeed;
	}

	public void setGPSSpeed(float value) {
		m_gpsSpeed = value;
	}

	public float getGreaterSpeed() {
		// ECM speed is a signed byte, so values above 127 read as negative. For example, GPS 42.5
		// and ECM 40 give 42.5, but without a valid fix the result is 40 even if the GPS speed is
		// higher.
		return hasValidGPS() ? Math.max(getGPSSpeed(), getECMSpeed()) : getECMSpeed();
	}

	public float getOdometer() {
		return m_odometer;
	}

	public void setOdometer(float value) {
		m_odometer = value;
	}

	public float getDirection() {
		return m_direction;
	}
	public void setDirection(float value) {
		m_direction = value;
	}

	public String getSerialNo() {
		return StrUtils.notNullStr(m_serialNo);
	}
	/**
	 * An empty or null value is stored as "0". The constructors assign m_serialNo directly, so
	 * they can still leave it empty.
	 */
	public void setSerialNo(String value) {
		m_serialNo = StrUtils.notNullStr(value);
		if (StrUtils.isEmpty(m_serialNo)) {
			m_serialNo = "0";
		}
	}

	public int getExtra1() {
		return m_extra1;
	}
	
	public int getExtra2() {
		return m_extra2;
	}
	
	public int getExtra3() {
		return m_extra3;
	}

	public String getCustomData() {
		return m_custom;
	}

	public void setCustomData(String value) {
		m_custom = StrUtils.notNullStr(value);
	}

	public String toString() {
		return toSharedString();
	}

	/**
	 * The keys and their order differ from toSharedString, and no timestamp is included, so
	 * fromSharedString cannot read this text back.
	 */
	public String toMessageBody() {
		StringBuffer sb = new StringBuffer();
		sb.append("long="); sb.append(getLongitude());
		sb.append(";lat="); sb.append(getLatitude());
		sb.append(";stat="); sb.append(getStatusCode());
		sb.append(";motion="); sb.append(getMotionState());
		sb.append(";speed="); sb.append(getECMSpeed());
		sb.append(";odo="); sb.append(getOdometer());
		sb.append(";dir="); sb.append(getDirection());
		sb.append(";gpsspeed="); sb.append(getGPSSpeed());
		sb.append(";serial="); sb.append(getSerialNo());
		if(StrUtils.hasContent(getCustomData())) {
			sb.append(";");
			sb.append(getCustomData());
		}
		return sb.toString();
	}

	/**
	 * toString delegates here, so this is the line format AVLDataStorage saves. The serial is
	 * written raw, and the custom text is appended after a bare ';'.
	 */
	public String toSharedString() {
		StringBuffer sb = new StringBuffer();
		sb.append("gdat="); sb.append(getDateTime().toUniversalString());
		sb.append(";mot="); sb.append(getMotionState());
		sb.append(";spd="); sb.append(getECMSpeed());
		sb.append(";gspd="); sb.append(getGPSSpeed());
		sb.append(";odo="); sb.append(getOdometer());
		sb.append(";dir="); sb.append(getDirection());
		sb.append(";lon="); sb.append(getLongitude());
		sb.append(";lat="); sb.append(getLatitude());
		sb.append(";stt="); sb.append(getStatusCode());
		sb.append(";sn="); sb.append(m_serialNo);
		sb.append(";dmy="); sb.append(m_extra3);
		if(StrUtils.hasContent(m_custom)) {
			sb.append(";");
			sb.append(m_custom);
		}
		return sb.toString();
	}

	/**
	 * clear runs first, so every key missing from the line keeps its default. A missing gdat gives
	 * null, which setDateTime ignores, leaving year 0, so hasValidGPS later fails. isParsedOk
	 * becomes true only after every key is read, and an exception leaves it false.
	 */
	public boolean fromSharedString(String line) {
		boolean success;
		clear();
		success = false;

		try {
			setDateTime(DTUtils.getParseValue(line, "gdat", null));
			setMotionState(StrUtils.getParseValue(line, "mot", (byte)0));
			setECMSpeed(StrUtils.getParseValue(line, "spd", (byte)0));
			setGPSSpeed(StrUtils.getParseValue(line, "gspd", 0.0f));
			setOdometer(StrUtils.getParseValue(line, "odo", 0.0f));
			setDirection(StrUtils.getParseValue(line, "dir", 0.0f));
			setLongitude(StrUtils.getParseValue(line, "lon", 0.0f));
			setLatitude(StrUtils.getParseValue(line, "lat", 0.0f));
			setStatusCode(StrUtils.getParseValue(line, "stt", (byte)0));
			// Routing the serial through setSerialNo turns an empty sn into "0".
			setSerialNo(StrUtils.getParseValue(line, "sn", ""));
			// Only extra3 comes back from the string; extra1 and extra2 stay zero.
			m_extra3 = StrUtils.getParseValue(line, "dmy", 0);
			m_parsedOk = true;
			success = true;
		} catch (Exception e) {
			SysLog.add(e, "fromSharedString");
			success = false;
		}

		return success;
	}

	/**
	 * Returns one human-readable line per field, with the motion byte also shown in binary; the
	 * extras and raw bytes are left out.
	 */
	public Vector<String> getDiagStrings() {
		Vector<String> ret = new Vector<String>();
		ret.addElement("Timestamp: " + getDateTime().toUniversalString());
		ret.addElement("Coords: " + getLatitude() + ", " + getLongitude());
		ret.addElement("GPS speed: " + getGPSSpeed());
		ret.addElement("ECM speed: " + getECMSpeed());
		ret.addElement("Direction: " + getDirection());
		ret.addElement("Motion: " + getMotionState() + " (" + StrUtils.byte2BinString(getMotionState(), true) + ")");
		ret.addElement("Odometer: " + getOdometer());
		ret.addElement("Status code: " + getStatusCode());
		ret.addElement("SN: " + getSerialNo());
		ret.addElement("Custom: " + getCustomData());
		ret.addElement("Parsed OK: " + String.valueOf(isParsedOk()));
		return ret;
	}

    public void AdjustCorrectionFix(DTDateTime phoneDateTime, int adjustClockMethod){
        // Only a record with a valid GPS fix is used to correct the clock.
        if (hasValidGPS()) {
            DTDateTime.setCorrectionFix(getDateTime(), phoneDateTime, adjustClockMethod);
        }
    }
}
