package com.BRADALOR.Lib.DateTime;

import android.os.SystemClock;

import com.BRADALOR.Lib.StrUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
* Class to convert between string dates and db time
*/
public class DTDateTime implements Serializable, Comparable<DTDateTime>
{
	private static final long serialVersionUID = 100120110;

	public static final long CORRECTION_ADJUST_LIMIT_IN_S = 15; // Time correction will be updated if the new value differs from the old one by more than 15 seconds.

    // Adjust clock methods and accuracy.
    public static final int ADJUST_CLOCK_NONE = 0; // No clock adjustment - the mobile device clock is used.
    public static final int ADJUST_CLOCK_SERVER = 1; // Adjust clock based on server time.
    public static final int ADJUST_CLOCK_RELAY_GPS = 2; // Adjust clock based on relay module GPS time.
    public static final int ADJUST_CLOCK_MOBILE_GPS = 4; // Adjust clock based on mobile device GPS time.

	private DTComponents m_dtc = null;
    private long m_systemTimeMillis; // Absolute time in milliseconds since the Epoch, with the millisecond portion zeroed.

    ///////////////////// Static members and methods ////////////////////////////////////////////////////////////////////////////////

    // Monotonic clock support: the offset between the Unix epoch and the device boot time. Adding SystemClock.elapsedRealtime()
    // to it gives the current UTC time based on the monotonic clock.
    private static long m_unixEpochToBootMillis = 0; // Initialized in the static block; can be refreshed via updateUnixEpochToBootMillis().
    private static boolean m_monotonicClockDiagnosticOverride = false; // Once set by a caller other than the settings module, the settings module can no longer change the monotonic clock flag.
    private static boolean m_useMonotonicClock = false; // This flag is used to indicate that monotonic clock values can be used with DTDateTime.

    // Clock and time correction values and related state variables.
    private static int m_adjustClockMethod = ADJUST_CLOCK_NONE;
    /* Correction factor in seconds applied to the system time whenever the current time is obtained.
     * This does not modify the system time; rather it corrects the system time when it is referred to. */
    private static long m_correctionFixInS = 0;
    private static boolean m_enableTimeCorrection = true;

    static {
        m_adjustClockMethod = ADJUST_CLOCK_NONE;
        m_correctionFixInS = 0;
        // Anchors the monotonic clock to the wall clock at class load, so monotonic times start
        // out equal to System.currentTimeMillis().
        updateUnixEpochToBootMillis(System.currentTimeMillis());
    }

    /**
     * Re-anchor after the wall clock is known to be right; elapsedRealtime keeps counting through
     * sleep, so the offset holds until the next call.
     */
    public static void updateUnixEpochToBootMillis(long currentTimeMillis) { m_unixEpochToBootMillis = currentTimeMillis - SystemClock.elapsedRealtime(); }

    /** Updates the correction fix.
     * When the monotonic clock is used, the new value is only accepted if the adjust method is below ADJUST_CLOCK_RELAY_GPS
     * and greater than the current adjust method.
     * Otherwise the new value is accepted if it differs from the current one by more than CORRECTION_ADJUST_LIMIT_IN_S.
     */
    private static void setCorrectionFix(long correctionFixInS, int adjustClockMethod) {
        if (m_useMonotonicClock) {
            // Relay and mobile GPS values are never accepted here, and a method not above the
            // current one is ignored.
            if (adjustClockMethod < ADJUST_CLOCK_RELAY_GPS && adjustClockMethod > m_adjustClockMethod) {
                m_correctionFixInS = correctionFixInS;
                // The adjust method is OR-ed in as a bit flag, so the accepted method only ever
                // grows until setUseMonotonicClock resets it; with the monotonic clock only
                // ADJUST_CLOCK_SERVER can pass, and only once.
                m_adjustClockMethod |= adjustClockMethod;
            }
        } else {
            // Without the monotonic clock, small drifts are ignored: a current fix of 100 s is
            // kept for 110 s but replaced by 116 s.
            if (Math.abs(m_correctionFixInS - correctionFixInS) > CORRECTION_ADJUST_LIMIT_IN_S) {
                m_correctionFixInS = correctionFixInS;
            }
        }
    }

    /* The new correction value is the difference between the correct UTC time and the mobile device time.
     * The system clock itself is not changed; the correction is applied whenever the current time is obtained.
     */
    public static void setCorrectionFix(DTDateTime correctUtcDateTime, DTDateTime mobileDateTime, int adjustClockMethod) {
        // The span is correct minus mobile, so a device running 30 s slow gives a fix of +30 s;
        // the fix is truncated to whole seconds.
        DTTimeSpan correctionFixTimeSpan = new DTTimeSpan(correctUtcDateTime, mobileDateTime);
        setCorrectionFix(correctionFixTimeSpan.getTotalSeconds(), adjustClockMethod);
    }
    public static long getCorrectionFix()
    {
        return m_correctionFixInS;
    }
    /** Description: Set this internally or externally to bypass the time correction fix.
     */
    public static void setEnableTimeCorrection(boolean value) {
        m_enableTimeCorrection = value;
    }
    /** Description: Check this externally in case you want to bypass the time correction if your module is unaffected.
     */
    public static boolean isEnableTimeCorrection() {
        return m_enableTimeCorrection;
    }
    /** This method returns whether the monotonic clock is used to obtain the current time.
     */
    public static boolean isUseMonotonicClock() {
        return m_useMonotonicClock;
    }
    /** Enables or disables use of the monotonic clock. Changing the value resets the clock adjust method and correction fix.
     *
     * @param value Set to enable. Clear to disable.
     * @param fromSettingsModule Set when called from the settings module; such calls are ignored once another caller has set the value.
     */
    public static void setUseMonotonicClock(boolean value, boolean fromSettingsModule) {
        boolean allowUpdate = false;
        if (fromSettingsModule) {
            // Settings calls are dropped once any other caller has set the flag, and that lock is
            // never cleared.
            if (!m_monotonicClockDiagnosticOverride)
                allowUpdate = true;
        } else {
            m_monotonicClockDiagnosticOverride = true;
            allowUpdate = true;
        }
        if (allowUpdate) {
            // The old fix was measured against the other clock source, so it is discarded and a
            // new method can be accepted again.
            if (m_useMonotonicClock != value) {
                m_adjustClockMethod = ADJUST_CLOCK_NONE;
                m_correctionFixInS = 0;
            }
            m_useMonotonicClock = value;
        }
    }

	/////////////////////////// Constructor and helpers /////////////////////////////////////////////////////////////////////////////

    private long zeroMillisecondPortion(long milliseconds) {
        return (milliseconds / 1000) * 1000;
    }

    /**
     * Get current UTC date/time, with the clock correction fix applied when enabled.
     */
	public DTDateTime() {
		long systemTimeMillis;
        if (isUseMonotonicClock())
            systemTimeMillis = (m_unixEpochToBootMillis + SystemClock.elapsedRealtime()); // Increments since boot - not affected by clock changes.
        else
            systemTimeMillis = System.currentTimeMillis();
        // The fix is applied before the milliseconds are zeroed, so the stored time is always a
        // whole second.
        if (m_enableTimeCorrection)
            systemTimeMillis += (m_correctionFixInS * 1000);
        m_systemTimeMillis = zeroMillisecondPortion(systemTimeMillis);

        // Components are taken in UTC, matching setTime and setFromComponents, so getTime and the
        // components describe the same instant.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.setTimeInMillis(m_systemTimeMillis);
        setComponentsPartsOnly(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}

    public DTDateTime(int year, int month, int day, int hour, int minute, int second) {
        setFromComponents(year, month, day, hour, minute, second);
    }

    public DTDateTime(long milliseconds) {
        this.setTime(milliseconds);
    }

    public DTDateTime(DTDateTime date) {
        setFromComponents(date.getComponents());
    }

    public DTDateTime(String sDate) {
        fromString(sDate);
    }

    public DTDateTime(Date date) {
        this(date, null);
    }

    public DTDateTime(DTComponents dtc) {
        this(dtc.year, dtc.month, dtc.day, dtc.hour, dtc.minute, dtc.second);
    }

    /**
     * A null or empty time zone uses the host default zone, so the components can be local while
     * m_systemTimeMillis stays the absolute instant.
     */
    public DTDateTime(Date date, String timeZone) {
        // Assign then zero millisecond portion.
        m_systemTimeMillis = zeroMillisecondPortion(date.getTime());

        Calendar c;
        if (StrUtils.hasContent(timeZone))
            c = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        else
            c = Calendar.getInstance();
        c.clear();
        c.setTime(date);
        setComponentsPartsOnly(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    /** Retrieve a DTDateTime value given the required string representation.
     * From string format supports [yyyy-MM-dd] and [ HH:mm:ss]; each formatted with a '-' or ':' delimiter.
     * A string without '-' is read as milliseconds since the Epoch.
     */
    public boolean fromString(String sDate) {
        // Both fields are reset first, so an empty string leaves zero components, which isEmpty
        // reports as true, and time 0.
        m_systemTimeMillis = 0;
        m_dtc = new DTComponents();
        boolean success = false;
        int year = 0, month = 0, day = 0;
        int hour = 0, minute = 0, second = 0;
        if (StrUtils.isEmpty(sDate))
            success = false;
        else if (sDate.indexOf("-") >= 0) {
            try {
                String[] sections = StrUtils.split(sDate, ' ');
                if (sections.length > 0) {
                    String[] tokens = StrUtils.split(sections[0], '-');
                    // A date part without exactly three tokens leaves year, month and day at 0 and
                    // returns false, though the time part is still applied.
                    if (tokens.length == 3) {
                        year = StrUtils.toInt(tokens[0], 0);
                        month = StrUtils.toInt(tokens[1], 0);
                        day = StrUtils.toInt(tokens[2], 0);
                        success = true;
                    }
                    if (sections.length > 1) {
                        tokens = StrUtils.split(sections[1], ':');
                        if (tokens.length >= 2) {
                            hour = StrUtils.toInt(tokens[0], 0);
                            minute = StrUtils.toInt(tokens[1], 0);
                            if (tokens.length >= 3)
                                second = StrUtils.toInt(tokens[2], 0);
                        }
                    }
                }
            } catch (NumberFormatException ex) {
                System.err.println(ex.getMessage());
            }
            // Runs even after a parse failure, so the object always holds a valid state built from
            // whatever was read.
            setFromComponents(year, month, day, hour, minute, second);
        } else {
            // A string without '-' always returns false even when it parses, and an unparseable
            // value gives time 0.
            setTime(StrUtils.toLong(sDate, 0));
        }
    	return success;
    }

	////////////////////////////// Static functions ////////////////////////////////////////////////////////////////////////////////
    /** Description: Always use this to obtain system time.
     */
	public static DTDateTime now()
	{
		return new DTDateTime();
	}
    /** Description: Current mobile device time in UTC, without the correction fix.
     */
    public static DTDateTime nowOnMobile() {
        // Same clock choice as the constructor but without the correction fix, giving the raw
        // device time.
        long systemTimeMillis;
        if (isUseMonotonicClock())
            systemTimeMillis = (m_unixEpochToBootMillis + SystemClock.elapsedRealtime()); // Increments since boot - not affected by clock changes.
        else
            systemTimeMillis = System.currentTimeMillis();
        // nowOnMobile uses UTC components; nowOnMobileLocal passes null, so its components are in
        // the host zone.
        return new DTDateTime(new Date(systemTimeMillis), "UTC");
    }
    /** Description: Current mobile device time in the host time zone, without the correction fix.
     */
    public static DTDateTime nowOnMobileLocal() {
        long systemTimeMillis;
        if (isUseMonotonicClock())
            systemTimeMillis = (m_unixEpochToBootMillis + SystemClock.elapsedRealtime()); // Increments since boot - not affected by clock changes.
        else
            systemTimeMillis = System.currentTimeMillis();
        return new DTDateTime(new Date(systemTimeMillis), null);
    }

	////////////////////////////// Base functions //////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns time in milliseconds since the Epoch (1970).
     * @return time in milliseconds since the Epoch.
     */
	public long getTime()
	{
		return m_systemTimeMillis;
	}

    /**
     * Sets time in milliseconds since the Epoch (1970).
     */
	public void setTime( long milliseconds )
	{
        milliseconds = zeroMillisecondPortion(milliseconds);
        m_systemTimeMillis = milliseconds;
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.setTimeInMillis(milliseconds);
        m_dtc = new DTComponents();
        m_dtc.year = c.get(Calendar.YEAR);
        m_dtc.month = c.get(Calendar.MONTH) + 1;
        m_dtc.day = c.get(Calendar.DAY_OF_MONTH);
        m_dtc.hour = c.get(Calendar.HOUR_OF_DAY);
        m_dtc.minute = c.get(Calendar.MINUTE);
        m_dtc.second = c.get(Calendar.SECOND);
	}

    /**
     * Returns number of seconds since the Epoch (1970).
     * @return number of seconds since the Epoch.
     */
    public long getTotalSeconds() {
    	return (getTime() / 1000);
    }

    final public void setFromComponents( int year, int month, int day, int hour, int minute, int second )
    {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        // Calendar months are zero-based, hence month - 1; lenient Calendar rolls out-of-range
        // values, so hour 24 gives the next day's midnight.
        c.set(year, month - 1, day, hour, minute, second);
        m_systemTimeMillis = zeroMillisecondPortion(c.getTimeInMillis());
        // The components are stored as given, not as normalised, so hour 24 keeps hour 24 in the
        // components while the millis point to next midnight.
        setComponentsPartsOnly(year, month, day, hour, minute, second);
    }
    final private void setComponentsPartsOnly( int year, int month, int day, int hour, int minute, int second )
    {
        if (m_dtc == null) m_dtc = new DTComponents();
        m_dtc.year = year; m_dtc.month = month; m_dtc.day = day;
        m_dtc.hour = hour; m_dtc.minute = minute; m_dtc.second = second;
    }
    final public void setFromComponents( DTComponents dtc )
    {
        setFromComponents( dtc.year, dtc.month, dtc.day, dtc.hour, dtc.minute, dtc.second );
    }

	////////////////////////////// String functions ////////////////////////////////////////////////////////////////////////////////

    /**
     * @return String formatted as yyyy-MM-dd HH:mm:ss
     */
	public String toUniversalString()
    {
        StringBuffer sb = new StringBuffer(19);
        sb.append(m_dtc.year).append("-");
        // Each field below 10 gets a leading zero; the year is not padded.
        if (m_dtc.month < 10) sb.append("0"); sb.append(m_dtc.month).append("-");
        if (m_dtc.day < 10) sb.append("0"); sb.append(m_dtc.day).append(" ");
        if (m_dtc.hour < 10) sb.append("0"); sb.append(m_dtc.hour).append(":");
        if (m_dtc.minute < 10) sb.append("0"); sb.append(m_dtc.minute).append(":");
        if (m_dtc.second < 10) sb.append("0"); sb.append(m_dtc.second);
    	return sb.toString();
    }
	@Override public String toString()
    {
        return toUniversalString();
    }

    public String toString( String format ) {
        // With "ap" present, hours are 12-hour: 0 becomes 12 am and 13 becomes 1 pm; HH is also
        // converted in that case.
        int amPmFlag = ( format.indexOf( "ap" ) >= 0 ) ? 1 : 0;
        String amPm = "am";
        int hour = m_dtc.hour;
        if (amPmFlag != 0) {
            if (hour >= 12) {
                hour -= 12;
                amPm = "pm";
            }
            if (hour == 0)
                hour = 12;
        }
        String ret = StrUtils.replace( format, "yyyy", String.valueOf( m_dtc.year ) );
        // Longer patterns go first so "MMM" is not consumed as "MM" and "yyyy" not as "yy".
        ret = StrUtils.replace( ret, "MMM", "\001" );
        ret = StrUtils.replace( ret, "MM", StrUtils.twoDigit( m_dtc.month ) );
        ret = StrUtils.replace( ret, "dd", StrUtils.twoDigit( m_dtc.day ) );
        ret = StrUtils.replace( ret, "HH", StrUtils.twoDigit( hour ) );
        ret = StrUtils.replace( ret, "hh", StrUtils.twoDigit( hour ) );
        ret = StrUtils.replace( ret, "mm", StrUtils.twoDigit( m_dtc.minute ) );
        ret = StrUtils.replace( ret, "ss", StrUtils.twoDigit( m_dtc.second ) );
        ret = StrUtils.replace( ret, "yy", StrUtils.twoDigit( m_dtc.year % 100 ) );

        // Single letters run after the pairs, so they also hit any letters left in the text,
        // including those in "ap"; the month name from MMM is inserted at the end.
        ret = StrUtils.replace( ret, "M", String.valueOf( m_dtc.month ) );
        ret = StrUtils.replace( ret, "d", String.valueOf( m_dtc.day ) );
        ret = StrUtils.replace( ret, "h", String.valueOf( hour ) );
        ret = StrUtils.replace( ret, "m", String.valueOf( m_dtc.minute ) );
        ret = StrUtils.replace( ret, "s", String.valueOf( m_dtc.second ) );

        // Replaced after the single-letter passes so the "a" and "p" survive them.
        if ( amPmFlag != 0 ) ret = StrUtils.replace( ret, "ap", amPm );
        ret = StrUtils.replace( ret, "\001", DTUtils.monthName3Char( m_dtc.month ) );
        return ret;
    }

	////////////////////////////// Function to obtain components  /////////////////////////////////////////////////////////

	public DTComponents getComponents()
	{
		return m_dtc;
	}
	public int getYear()
	{
		return m_dtc.year;
	}
	public int getMonth()
	{
		return m_dtc.month;
	}
	public int getDay()
	{
		return m_dtc.day;
	}
	public int getHour()
	{
		return m_dtc.hour;
	}
	public int getMinute()
	{
		return m_dtc.minute;
	}
	public int getSecond()
	{
		return m_dtc.second;
	}

	////////////////////////////// Comparison functions ////////////////////////////////////////////////////////////////////////////////

	public boolean isEq( DTDateTime refDate )
	{
		return getTime() == refDate.getTime();
	}
	public boolean isGreater( DTDateTime refDate )
	{
		return getTime() > refDate.getTime();
	}
	public boolean isGreaterEq( DTDateTime refDate )
	{
		return getTime() >= refDate.getTime();
	}
	public boolean isLess( DTDateTime refDate )
	{
		return getTime() < refDate.getTime();
	}
	public boolean isLessEq( DTDateTime refDate )
	{
		return getTime() <= refDate.getTime();
	}

	/**
	 * Compares two dates to see if they are the same date (does not compare times)
	 */
	public boolean isSameDate( DTDateTime refDate )
	{
		// Compares the stored components, so two values from different time zones may differ here
		// while getTime is equal.
		return m_dtc.day == refDate.getDay() && m_dtc.month == refDate.getMonth() && m_dtc.year == refDate.getYear();
	}

	/**
	 * Compares dates
	 */
	public boolean isGreaterDate( DTDateTime refDate )
	{
		DTComponents dtcRef = refDate.getComponents();
		return new DTDateTime( m_dtc.year, m_dtc.month, m_dtc.day, 0, 0, 0 ).isGreater( new DTDateTime( dtcRef.year, dtcRef.month, dtcRef.day, 0, 0, 0 ));
	}
	public boolean isLessDate( DTDateTime refDate )
	{
		DTComponents dtcRef = refDate.getComponents();
		return new DTDateTime( m_dtc.year, m_dtc.month, m_dtc.day, 0, 0, 0 ).isLess( new DTDateTime( dtcRef.year, dtcRef.month, dtcRef.day, 0, 0, 0 ));
	}
	public boolean isLessEqDate( DTDateTime refDate )
	{
		DTComponents dtcRef = refDate.getComponents();
		return new DTDateTime( m_dtc.year, m_dtc.month, m_dtc.day, 0, 0, 0 ).isLessEq( new DTDateTime( dtcRef.year, dtcRef.month, dtcRef.day, 0, 0, 0 ));
	}

	////////////////////////////// Date functions ////////////////////////////////////////////////////////////////////////////////

	/**
	 * Get the previous day relative to this date/time
	 */
	public DTDateTime getPreviousDay()
	{
		return getDateOffsetByDays( -1 );
	}
	/**
	 * Get the next day relative to this date/time
	 */
	public DTDateTime getNextDay()
	{
		return getDateOffsetByDays( 1 );
	}
	/**
	 * Determines how many days are between two instances of DTDateTime. The result will be negative if refDate is greater.
	 * @param refDate Another instance of DTDateTime
	 * @return The difference in days.
	 */
	public int getDiffInDays( DTDateTime refDate )
	{
		long thisMillis = this.getTime();
		long refMillis = refDate.getTime();
		// Integer division truncates toward zero: 36 hours gives 1, minus 36 hours gives -1.
		return (int)((thisMillis - refMillis) / DTUtils.MILLIS_PER_DAY);
	}

    /**
     * Determines how many minutes are between two instances of DTDateTime. The result will be negative if refDate is greater.
	 * @param refDate Another instance of DTDateTime
	 * @return The difference in minutes.
	 */
	public int getDiffInMinutes( DTDateTime refDate )
	{
		long thisMillis = this.getTime();
		long refMillis = refDate.getTime();
		return (int)((thisMillis - refMillis) / DTUtils.MILLIS_PER_MINUTE);
	}

    /**
     * Determines how many seconds are between two instances of DTDateTime. The result will be negative if refDate is greater.
     * @param refDate Another instance of DTDateTime
     * @return The difference in seconds.
     */
    public int getDiffInSeconds( DTDateTime refDate )
    {
        long thisMillis = this.getTime();
        long refMillis = refDate.getTime();
        return (int)((thisMillis - refMillis) / DTUtils.MILLIS_PER_SECOND);
    }

	/**
	 * Returns the instance of DTDateTime with the time set to 0
	 * @return The Date Time object at midnight today.
	 */
	public DTDateTime getDayStart()
	{
		return new DTDateTime( getYear(), getMonth(), getDay(), 0, 0, 0 );
	}

	/**
	 * Returns the start of the day at the given hour; if that is later than this date/time, the previous day's start is returned.
	 */
	public DTDateTime getDayStart( int hour )
	{
		DTDateTime dt = new DTDateTime( getYear(), getMonth(), getDay(), hour, 0, 0 );
		// A start hour later than this time means the current period began the day before, e.g.
		// 10:00 with hour 18 gives 18:00 of the previous day.
		if ( dt.isGreater( this ) ) dt = dt.getPreviousDay();
		return dt;
	}

	// Returns the instance of DTDateTime at midnight next day
	public DTDateTime getDayEnd()
	{
		// Hour 24 is rolled by Calendar to midnight of the following day.
		return new DTDateTime( getYear(), getMonth(), getDay(), 24, 0, 0 );
	}

	//	Returns a new date by offsetting this date by the specified negative or positive number of days
	public DTDateTime getDateOffsetByDays( long days )
	{
		// Plain 24-hour steps on the UTC millis; components are rebuilt in UTC by setTime.
		long offset = days * DTUtils.MILLIS_PER_DAY;
		return new DTDateTime( getTime() + offset );
	}

	/**
	 * Returns a new date by offsetting this date by the specified negative or positive number of hours
	 */
	public DTDateTime getDateOffsetByHours( long hours )
	{
		long offset = hours * DTUtils.MILLIS_PER_HOUR;
		return new DTDateTime( getTime() + offset );
	}

	/**
	 * Returns a new date by offsetting this date by the specified negative or positive number of minutes
	 */
	public DTDateTime getDateOffsetByMinutes( long mins )
	{
		long offset = mins * DTUtils.MILLIS_PER_MINUTE;
		return new DTDateTime( getTime() + offset );
	}

	public DTDateTime getDateOffsetBySeconds( long secs )
	{
		long offset = secs * DTUtils.MILLIS_PER_SECOND;
		return new DTDateTime( getTime() + offset );
	}

	/**
	 * Returns a new date by offsetting this date with the given DTTimeSpan object
	 */
	public DTDateTime getDateOffsetByTimeSpan( DTTimeSpan ts )
	{
		return new DTDateTime( getTime() + ts.getTime() );
	}

	/**
	 * Returns true if this date/time is a leap year
	 * @return whether or not this date/time is a leap year
	 */
	public boolean isLeapYear()
	{
		return DTUtils.isLeapYear( getYear());
	}

	/**
	 * Sets the seconds component to zero
	 */
	public DTDateTime trimSeconds()
	{
		// Only the component changes; getTime and all comparisons still use the original seconds.
		m_dtc.second = 0;
		return this;
	}

	/**
	 * Returns true if the date/time is not set
	 * @return boolean indicating if date/time is populated
	 */
	public boolean isEmpty()
	{
		return (m_dtc.year == 0)
			&& (m_dtc.month == 0)
			&& (m_dtc.day == 0)
			&& (m_dtc.hour == 0)
			&& (m_dtc.minute == 0)
			&& (m_dtc.second == 0)
			;
	}

	///////////////////////////////// Comparable requirements ////////////////////////////////////////////////////
	@Override public int compareTo(DTDateTime other)
	{
		// The sign is taken from the long difference rather than cast to int, which could overflow
		// and flip the order.
		final long timeCompare = getTime() - other.getTime();
		return timeCompare < 0 ? -1 : (timeCompare > 0 ? 1 : 0);
	}
}
