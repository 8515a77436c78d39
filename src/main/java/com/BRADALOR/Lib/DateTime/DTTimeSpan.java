package com.BRADALOR.Lib.DateTime;

/**
 * A span of time, stored in milliseconds.
 */
public class DTTimeSpan
{
	long m_millis; // Length of the span in milliseconds

	public DTTimeSpan()
	{
		m_millis = 0;
	}

	/**
	 * Create a new instance of DTTimeSpan with the given length in milliseconds
	 */
	public DTTimeSpan( long millis )
	{
		this.m_millis = millis;
	}

	public DTTimeSpan( int hours, int minutes, int seconds )
	{
		// Each term is widened to long before multiplying, so large hour counts do not overflow
		// int.
		this( (long)hours * 1000 * 60 * 60 + (long)minutes * 1000 * 60 + (long)seconds * 1000 );
	}

    public DTTimeSpan( DTDateTime date1, DTDateTime date2 )
    {
        // A null on either side yields an empty span rather than an exception.
        if ((date1 == null) || (date2 == null)) {
            m_millis = 0;
        } else {
            // Positive when date1 is later than date2.
            m_millis = date1.getTime() - date2.getTime();
        }
    }

	/**
	 * Create a new instance of DTTimeSpan from the given date to the current date/time
	 */
	public DTTimeSpan( DTDateTime date )
	{
        // Positive when date lies in the past.
        this( new DTDateTime(), date );
    }

	public String toString()
	{
		return "" + getTotalMinutes();
	}

    /**
     * Get the time of this span in milliseconds
     */
    public long getTime()
	{
		return m_millis;
    }
    /**
     * Return number of seconds in this timespan
     */
    public long getTotalSeconds()
    {
        return m_millis / DTUtils.MILLIS_PER_SECOND;
    }

    public long getTotalMinutes()
    {
        return m_millis / DTUtils.MILLIS_PER_MINUTE;
    }

    /** This value will be rounded up or down to the nearest minute depending on the number of seconds.
     * @return Value rounded down/up based on the number of seconds.
     */
    public long getRoundedMinutes()
    {
        // Adds 30 s before dividing: 89 s gives 1, 90 s gives 2.
        return (getTotalSeconds() + 30) / 60;
    }

    public long getTotalHours()
    {
        return m_millis / DTUtils.MILLIS_PER_HOUR;
    }

	/**
	 * Return the total days in this timespan
	 */
	public long getTotalDays()
	{
		return getTime() / DTUtils.MILLIS_PER_DAY;
	}
}
