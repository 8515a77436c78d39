package com.BRADALOR.Lib;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;

/**
 * High resolution timer
 */
public class HiResTimer
{
	private DTDateTime m_startTime = null;
	private DTDateTime m_endTime = null;

	/**
	 * Starts the timer
	 */
	public void start() {
		m_startTime = new DTDateTime();
		// Restarting clears the old end time so getElapsed measures the running interval again.
		m_endTime = null;
	}

	/**
	 * Stops the tiumer
	 */
	public void stop() {
        m_endTime = new DTDateTime();
	}

	/**
	 * Retrieves the time elpsaed between start and stop
	 * @return Time in milliseconds
	 */
	public long getElapsed() {
		// Returns -1 until start has been called; before stop, elapsed runs up to the current
		// time.
		long ret = -1;
		
		if (m_startTime != null) {
			DTTimeSpan ts;
			if (m_endTime != null)
				ts = new DTTimeSpan(m_endTime, m_startTime);
			else
				ts = new DTTimeSpan(new DTDateTime(), m_startTime);
			
			ret = ts.getTime();
		}
		
		return ret;
	}

	/**
	 * Retrieves the begin time of measurement
	 * @return DateTime - the beginning.
	 */
	public DTDateTime getStartTime() {
		return m_startTime;
	}

	/**
	 * Retrieves the end time of measurement
	 * @return DateTime - the end.
	 */
	public DTDateTime getEndTime() {
		return m_endTime;
	}

}
