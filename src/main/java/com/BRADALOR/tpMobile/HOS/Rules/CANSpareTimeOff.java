package com.BRADALOR.tpMobile.HOS.Rules;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.StrUtils;

/**
 * Splits a time range into calendar days, starting at dayStartHour, and tracks the spare off-duty
 * time and small-reset use for each day.
 */
public class CANSpareTimeOff
{
	/**
	 * Bit flags: START_OF_DAY marks a period that runs into the day from the day before,
	 * END_OF_DAY one reaching the next day start; WHOLE_DAY has both.
	 */
	private static final int MIDDLE_OF_DAY = 0x00;
	private static final int START_OF_DAY = 0x01;
	private static final int END_OF_DAY = 0x02;
	private static final int WHOLE_DAY = 0x03;
	
	private int m_minBlockSizeSeconds = 0;
	private int m_smallResetSeconds = 0;
	private int m_minDailyOffDutySeconds = 0;
	private int m_dayStartHour = 0;
	private SpareTimeForDay[] m_days = null;
	private DTDateTime m_startDay;
	private DTDateTime m_end;

	public CANSpareTimeOff(int minBlockSizeSeconds, int smallResetSeconds, int minDailyOffDutySeconds, int dayStartHour, DTDateTime start, DTDateTime end)
	{
		m_minBlockSizeSeconds = minBlockSizeSeconds;
		m_smallResetSeconds = smallResetSeconds;
		m_minDailyOffDutySeconds = minDailyOffDutySeconds;
		m_dayStartHour = dayStartHour;
		
		m_startDay = start.getDayStart(m_dayStartHour);
		m_end = end;
		
		// count days up to the start of the day following the day of m_end, so the day of m_end is included
		int numDays = (int) (new DTTimeSpan(m_end.getDayStart(m_dayStartHour).getNextDay(), m_startDay)).getTotalDays();
		
		// An end before the start gives an empty array, so every lookup returns null or is
		// skipped.
		if (numDays < 0)
		{
			numDays = 0;
		}
		
		// One block for each day in the timespan
		m_days = new SpareTimeForDay[numDays];
		
		for (int i=0; i< m_days.length; i++)
		{
			m_days[i] = new SpareTimeForDay(m_startDay.getDateOffsetByDays(i));
		}
	}
	
	public SpareTimeForDay getSpareTimeForDay(DTDateTime date)
	{
		int dayIndex = getDateIndex(date);
		SpareTimeForDay ret = null;
		
		if ((dayIndex >= 0) && (dayIndex < m_days.length))
		{
			ret = m_days[dayIndex];
		}
		return ret;
	}
	
	/**
	 * Returns -1 for a null date; callers check the bounds, so out-of-range dates are ignored.
	 */
	private int getDateIndex(DTDateTime date)
	{
		int index = -1;
		
		if (date != null)
		{
			index = (int) (new DTTimeSpan(date, m_startDay)).getTotalDays();
		}
		
		return index;
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		for (int i=0; i< m_days.length; i++)
		{
			sb.append(m_days[i].m_date.toString("dd="));
			sb.append(StrUtils.minutesToPretty(DTUtils.getRoundedMinutes(m_days[i].getEndOfDaySpareSecondsNeeded()), true));
			if (m_days[i].m_smallResetUsedThisDay)
			{
				sb.append("(R)");
			}
			sb.append(",  ");
		}
		
		return sb.toString();
	}

	public class SpareTimeForDay
	{
		private DTDateTime m_date;
		private int m_endOfDaySpareSecondsNeeded;
		private int m_spareSecondsExcludingEndOfDayOffDuty;
		private boolean m_smallResetUsedThisDay;

		private SpareTimeForDay(DTDateTime date)
		{
			m_date = date;
			m_endOfDaySpareSecondsNeeded = 0;
			m_spareSecondsExcludingEndOfDayOffDuty = 0;
			m_smallResetUsedThisDay = false;
		}
		
		/**
		 * The deferralDay bits used here: 1 means today is part of a deferral, 4 means it combines
		 * with the previous day, 8 means today's off duty may be joined to yesterday's for the
		 * small reset.
		 */
		private boolean addToSpareSeconds(int seconds, int todaysSeconds, int endOfDaySpareSecondsNeededYesterday, int periodType, int deferralDay)
		{
			boolean doReset = false;
			int spareSeconds = seconds;
			int smallResetSecondsForToday = m_smallResetSeconds;

			// check if we should substract any reserved off duty time for the start of day, unless we are combining deferral day with the prev day
			if (((periodType & START_OF_DAY) == START_OF_DAY) && ((deferralDay & 4) != 4))
			{
				// The part of a carried-over period that yesterday reserved for its own end-of-day
				// off duty can't be counted again as spare time today.
				spareSeconds -= endOfDaySpareSecondsNeededYesterday;
			}

			// check if today is not part of deferred day
			if ((deferralDay & 1) != 1)
			{
				// Outside a deferral only the part of the period inside today counts, which
				// replaces the deduction above.
				spareSeconds = todaysSeconds;
				
				// check if we should add the reserved spare off duty time to the small reset for the start or end of day, 
				// but don't add it if we've used the small reset today (it would have been added to these seconds already).
				if (!m_smallResetUsedThisDay && ((deferralDay & 4) == 4))
				{
					smallResetSecondsForToday += endOfDaySpareSecondsNeededYesterday;
				}

				// check if we have enough for small break
				if (spareSeconds >= smallResetSecondsForToday)
				{
					spareSeconds -= smallResetSecondsForToday;	
					doReset = true;
					m_smallResetUsedThisDay = true;
				}
			}
			else
			{
				// check if we have enough for small break (a small break in the middle of the day can also be used in a deferral day)
				if (todaysSeconds >= smallResetSecondsForToday)
				{
					m_smallResetUsedThisDay = true;
				}
				
				// check if we should combine today off duty with yesterday off duty to get enough for small break.
				// even if deferral day include all off duty time, always make the highest off duty of 2 days available for the small break
				if (((periodType & START_OF_DAY) == START_OF_DAY) && ((deferralDay & 8) == 8))
				{
					spareSeconds = todaysSeconds;
				}
				
				// check if we have enough for small break
				if (spareSeconds >= smallResetSecondsForToday)
				{
					doReset = true;
					spareSeconds -= smallResetSecondsForToday;	
				}
				
				// always spare the minimum between todays and spare seconds for deferral day calculations
				spareSeconds = Math.min(todaysSeconds, spareSeconds);
			}
			
			// check if block not long enough to count as spare time
			if (spareSeconds < m_minBlockSizeSeconds)
			{
				spareSeconds = 0;
			}
			
			// off duty that only touches the end of the day doesn't count as spare, so track spare that is before the end of the day.
			if ((periodType & WHOLE_DAY) != END_OF_DAY)
			{
				m_spareSecondsExcludingEndOfDayOffDuty += spareSeconds;
			}

			return doReset;
		}
		
		/**
		 * With a daily minimum of 10h, a small reset of 8h and 1h of spare time, 1h is still
		 * needed at day end; it is raised to the minimum block size if it is smaller.
		 */
		private void findEndOfDaySpareSecondsNeeded()
		{
			int endOfDaySpareSecondsNeeded = m_minDailyOffDutySeconds - m_smallResetSeconds - m_spareSecondsExcludingEndOfDayOffDuty;

			// can't have negative
			if (endOfDaySpareSecondsNeeded < 0)
			{
				endOfDaySpareSecondsNeeded = 0;
			}

			// block must be long enough to be considered spare time
			if ((endOfDaySpareSecondsNeeded > 0) && (endOfDaySpareSecondsNeeded < m_minBlockSizeSeconds))
			{
				endOfDaySpareSecondsNeeded = m_minBlockSizeSeconds;
			}

			m_endOfDaySpareSecondsNeeded = endOfDaySpareSecondsNeeded;
		}
		
		public int getEndOfDaySpareSecondsNeeded()
		{
			return m_endOfDaySpareSecondsNeeded;
		}
		
		public boolean isSmallResetUsedThisDay()
		{
			return m_smallResetUsedThisDay;
		}
	}
	
	/**
	 * Must be called day by day in ascending order, because each day reads the end-of-day need
	 * already computed for the previous day.
	 */
	public boolean processBreakForDay(DTDateTime periodStart, DTDateTime periodEnd, DTDateTime dayStart, int deferralDay)
	{
		boolean doReset = false;
		
		if ((dayStart != null) && (periodStart != null) && (periodEnd != null))
		{
			int periodType = MIDDLE_OF_DAY;
			DTDateTime nextDayStart = dayStart.getNextDay();

			// if the end of the period is after the start of the day and if the start of the period is before the start of the next day
			if ((periodEnd.isGreater(dayStart)) && (periodStart.isLess(nextDayStart)))
			{
				DTDateTime start = periodStart;
				DTDateTime end = periodEnd;
				
				// if the period starts before this day, limit it to the start of the previous day
				if (start.isLess(dayStart))
				{
					DTDateTime prevDayStart = dayStart.getPreviousDay();
					if (start.isLess(prevDayStart))
					{
						start = prevDayStart;						
					}
					periodType |= START_OF_DAY;
				}
				// limit period to the start of the next day
				if (end.isGreaterEq(nextDayStart))
				{
					end = nextDayStart; 
					periodType |= END_OF_DAY;
				}
				
				int seconds = (int) (new DTTimeSpan(end, start)).getTotalSeconds();

				int dayIndex = getDateIndex(dayStart);

				// index is within range of the number of days worth of spare blocks
				if ((dayIndex >= 0) && (dayIndex < m_days.length))
				{
					// extract spare build up for previous day 
					int endOfDaySpareSecondsNeededYesterday = 0;

					SpareTimeForDay spareTimeForToday = m_days[dayIndex];
					
					if (dayIndex > 0)
					{
						endOfDaySpareSecondsNeededYesterday = m_days[dayIndex - 1].getEndOfDaySpareSecondsNeeded();
					}
					
					// if the period starts before this day, don't count seconds before the day start for today's spare seconds
					int todaysSeconds = seconds;
					
					if (start.isLess(dayStart))
					{
						todaysSeconds = (int) (new DTTimeSpan(end, dayStart)).getTotalSeconds();
					}
					
					doReset = spareTimeForToday.addToSpareSeconds(seconds, todaysSeconds, endOfDaySpareSecondsNeededYesterday, periodType, deferralDay);
					// Recalculated after every period so the next day sees the latest need.
					spareTimeForToday.findEndOfDaySpareSecondsNeeded();
				}
			}
		}
		
		return doReset;
	}
}
