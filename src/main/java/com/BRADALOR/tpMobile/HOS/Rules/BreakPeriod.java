/*
 * Sums the time of one break from successive duty-status events. The first addDutyStatusSeconds
 * call resets the totals and sets both start and end to the given date. Each later add, and
 * terminateBreakPeriodSeconds, adds seconds under a calculation duty status and moves the end
 * time, end index and long-on-duty value forward. terminateBreakPeriodSeconds charges its seconds
 * to the status stored by the most recent add, so the call order decides which status the closing
 * time counts under.
 */
package com.BRADALOR.tpMobile.HOS.Rules;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.StrUtils;

/**
 * Accumulates one break made of consecutive duty-status events; the first call only anchors the
 * start, later calls add the time spent in the status they pass.
 */
public class BreakPeriod
{	
	/**
	 * Stays -1 after the anchoring first call, which never sets an index.
	 */
	private int m_endIndex = -1;
	private DTDateTime m_startTime = null;
	private DTDateTime m_endTime = null;
	private int m_endLongOnDutySeconds = 0;
	/**
	 * With this default, a terminateBreakPeriodSeconds call before any add counts its seconds
	 * under status 0, which goes to the total only.
	 */
	private EventDutyStatus m_lastDutyStatus = new EventDutyStatus(0);
	private int m_totalSeconds = 0;
	private int m_sleeperBerthSeconds = 0;
	private int m_longestSleeperBerthSeconds = 0;
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("start:");
		sb.append((m_startTime != null) ? m_startTime.toUniversalString() : "null");
		sb.append(", end:");
		sb.append((m_endTime != null) ? m_endTime.toUniversalString() : "null");
		sb.append(", end idx:");
		sb.append(String.valueOf(m_endIndex));
		sb.append(", tot time:");
		sb.append(StrUtils.minutesToPretty(DTUtils.getRoundedMinutes(m_totalSeconds), false));
		sb.append(", sleep time:");
		sb.append(StrUtils.minutesToPretty(DTUtils.getRoundedMinutes(m_sleeperBerthSeconds), false));
		
		return sb.toString();
	}
	
	/**
	 * The seconds passed are the length of the segment in the given status (the caller passes the
	 * segment's own status), so they are counted under that status's calculation duty status.
	 */
	public void addDutyStatusSeconds(int index, EventDutyStatus dutyStatus, int seconds, DTDateTime newDate, int longOnDutySeconds)
	{
		// The anchoring call ignores its seconds, index and longOnDutySeconds, and uses only the
		// date.
		if (m_startTime == null)
		{
			m_totalSeconds = 0;
			m_sleeperBerthSeconds = 0;
			m_longestSleeperBerthSeconds = 0;
			setEndLongOnDutySeconds(0);
			setStartTime(newDate);
			setEndTime(newDate);
		}
		else
		{
			// Example: with status 1 and 1800 seconds, the total, the sleeper seconds and the
			// longest sleeper segment each become 1800 on a fresh period.
			addSeconds(seconds, dutyStatus.getCalculationDutyStatus());
			setEndTime(newDate);
			setEndIndex(index);
			setEndLongOnDutySeconds(longOnDutySeconds);			
		}

		// Kept so terminateBreakPeriodSeconds knows which status the following seconds belong to.
		setLastDutyStatus(dutyStatus);
	}
	
	public void terminateBreakPeriodSeconds(int index, int seconds, DTDateTime newDate, int longOnDutySeconds)
	{
		addSeconds(seconds, m_lastDutyStatus.getCalculationDutyStatus());
		setEndTime(newDate);
		setEndIndex(index);
		setEndLongOnDutySeconds(longOnDutySeconds);
	}
	
	private void addSeconds(int seconds, int dutyStatus)
	{
		// duty status 1 is tracked as sleeper berth time
		if (dutyStatus == 1)
		{
			// Each add is compared on its own, so two adds of 3600 and 1800 under status 1 give a
			// longest of 3600 and a sleeper sum of 5400.
			if (m_longestSleeperBerthSeconds < seconds)
			{
				m_longestSleeperBerthSeconds = seconds;
			}
			m_sleeperBerthSeconds += seconds;
		}
		m_totalSeconds += seconds;
	}

	public DTDateTime getStartTime()
	{
		return m_startTime;
	}

	public void setStartTime(DTDateTime value)
	{
		m_startTime = value;
	}

	public DTDateTime getEndTime()
	{
		return m_endTime;
	}

	public void setEndTime(DTDateTime value)
	{
		m_endTime = value;
	}

	public int getEndLongOnDutySeconds()
	{
		return m_endLongOnDutySeconds;
	}

	public void setEndLongOnDutySeconds(int value)
	{
		m_endLongOnDutySeconds = value;
	}
	
	/**
	 * Measured from the timestamps, so it can differ from the summed seconds. It is 0 until a
	 * first call has set both times.
	 */
	public int getDurationSeconds()
	{
		int duration = 0;
		
		if ((m_startTime != null) && (m_endTime != null))
		{
			DTTimeSpan ts = new DTTimeSpan(m_endTime, m_startTime);
			duration = (int)ts.getTotalSeconds();
		}
		
		return duration;
	}
	
	public int getEndIndex()
	{
		return m_endIndex;
	}

	public void setEndIndex(int value)
	{
		m_endIndex = value;
	}

	public EventDutyStatus getLastDutyStatus()
	{
		return m_lastDutyStatus;
	}

	public int getActualLastDutyStatus()
	{
		return m_lastDutyStatus.getActualDutyStatus();
	}
	
	private void setLastDutyStatus(EventDutyStatus value)
	{
		m_lastDutyStatus = value;
	}

	public int getTotalTime()
	{
		// Rounded through DTUtils, whereas getTotalSeconds returns the raw sum.
		return DTUtils.getRoundedMinutes(m_totalSeconds);
	}
	
	public int getTotalSeconds()
	{
		return m_totalSeconds;
	}
	
	private void setTotalSeconds(int seconds)
	{
		m_totalSeconds = seconds;
	}
	
	public int getSleeperBerthSeconds()
	{
		return m_sleeperBerthSeconds;
	}
	
	public int getLongestSleeperBerthSeconds()
	{
		return m_longestSleeperBerthSeconds;
	}


}
