/*
 * Static helpers for date and time arithmetic on millisecond values and DTDateTime objects: month
 * names and lengths, leap years, shifts between GMT and local time, the part of a period that
 * falls within one day, and conversions between text and DTDateTime. Millisecond totals are built
 * from the MILLIS_PER constants. millisecondsTillDate sums millisecondsOfMonth, which relies on
 * isLeapYear for February. The parsing helpers return a caller-supplied default or null instead of
 * throwing when the text does not yield a date.
 */
package com.BRADALOR.Lib.DateTime;

import com.BRADALOR.Lib.StrUtils;

import java.util.Calendar;

public class DTUtils {

	public static final long MILLIS_PER_SECOND	= 1000;
	public static final long MILLIS_PER_MINUTE	= MILLIS_PER_SECOND * 60;
	public static final long MILLIS_PER_HOUR	= MILLIS_PER_MINUTE * 60;
	/**
	 * Declared long so that products such as days * MILLIS_PER_DAY are computed in long
	 * arithmetic; one day is 86,400,000 ms.
	 */
	public static final long MILLIS_PER_DAY		= MILLIS_PER_HOUR * 24;	// 24 * 60 * 60 * 1000;
	
	public static final int SECONDS_PER_MINUTE	= 60;
	public static final int SECONDS_PER_HOUR	= SECONDS_PER_MINUTE * 60;
	public static final int SECONDS_PER_DAY		= SECONDS_PER_HOUR * 24;

	// Don't allow instances
	private DTUtils() {}
	/**
	 * Months are 1-based; any value outside 1..12, including 0, returns "???".
	 */
	public static String monthName3Char(int m){
		String ret = "???";
		switch(m){
		case 1: ret = "Jan"; break;
		case 2: ret = "Feb"; break;
		case 3: ret = "Mar"; break;
		case 4: ret = "Apr"; break;
		case 5: ret = "May"; break;
		case 6: ret = "Jun"; break;
		case 7: ret = "Jul"; break;
		case 8: ret = "Aug"; break;
		case 9: ret = "Sep"; break;
		case 10: ret = "Oct"; break;
		case 11: ret = "Nov"; break;
		case 12: ret = "Dec"; break;
		
		}
		return ret;
	}
	public static DTDateTime toLocal(DTDateTime gmtTime, int dstOffset) {
		DTDateTime time = (gmtTime != null) 
			? gmtTime 
			: new DTDateTime();
		// dstOffset is in minutes, so an offset of -300 subtracts 300 * 60,000 = 18,000,000 ms
		// from getTime(). A null input is replaced by a freshly constructed DTDateTime.
		return new DTDateTime(time.getTime() + (dstOffset * MILLIS_PER_MINUTE));	
	}

	public static DTDateTime fromLocal(DTDateTime localTime, int dstOffset) {
		DTDateTime time = (localTime != null) 
			? localTime 
			: new DTDateTime();
		// Inverse of toLocal for the same dstOffset: the minutes are subtracted rather than added.
		return new DTDateTime(time.getTime() - (dstOffset * MILLIS_PER_MINUTE));
	}

	public static long millisecondsOfYear(int year) {		
		int days = 	(((isLeapYear(year)) ? 29 : 28) +  // feb
					    31 +  // jan
					    31 +  // march
					    30 +	 // apr
					    31 +  // may
					    30 +  // jun
					    31 +  // jul
					    31 +  // aug
					    30 +  // sep
					    31 +	 // oct
					    30 +  // nov
					    31);  // dec
		// The sum is 365 or 366 days, so a leap year gives 366 * 86,400,000 = 31,622,400,000 ms.
		return days * MILLIS_PER_DAY;
	}

	public static long millisecondsOfMonth(int year, int month) {
		long ret = 0;
		switch (month) {
		case 1: ret = 31; break;
		case 2: ret = (isLeapYear(year)) ? 29 : 28; break;
		case 3: ret = 31; break;
		case 4: ret = 30; break;
		case 5: ret = 31; break;
		case 6: ret = 30; break;
		case 7: ret = 31; break;
		case 8: ret = 31; break;
		case 9: ret = 30; break;
		case 10: ret = 31; break;
		case 11: ret = 30; break;
		case 12: ret = 31; break;
		}
		// A month number outside 1..12 leaves ret at 0, so it contributes no time.
		return ret * MILLIS_PER_DAY;
	}

	public static long millisecondsOfDay(int hour, int minute, int second) {
		long ret = 0;
		ret += hour * MILLIS_PER_HOUR;
		ret += minute * MILLIS_PER_MINUTE;
		ret += second * MILLIS_PER_SECOND;
		return ret;
	}

	public static long millisecondsTillDate(int year, int month, int day) {
		long ret = 0;
		for (int i = 1; i < month; i++)
			ret += millisecondsOfMonth(year, i);
		// Adds the whole months before month and the whole days before day, giving the offset from
		// the start of the year. For a leap year, month 3, day 1: 31 + 29 = 60 days =
		// 5,184,000,000 ms, and day 1 adds nothing.
		return ret + ((day - 1) * MILLIS_PER_DAY);
	}

	public static boolean isLeapYear(int year) {
		boolean isLeap;

		// years divisible by 400 have an extra day in the february
		// years divisible by 100 and not 400 do not have the extra day.
		// years divisible by 4 and not 100 do have the extra day.

		if ((year % 400) == 0)
			isLeap = true;
		else if ((year % 100) == 0)
			isLeap = false;
		else if ((year % 4) == 0)
			isLeap = true;
		else
			isLeap = false;

		// Examples: 2000 is leap through the 400 test, 1900 is not through the 100 test, and 1996
		// is leap through the 4 test.
		return isLeap;
	}
	
	public static int extractDailyMinutes(DTDateTime periodStart, DTDateTime periodEnd, DTDateTime dayStart){
		if ((dayStart == null)
		|| (periodStart == null)
		|| (periodEnd == null)) {
			return 0;
		}
		
		long ret = 0; 

		// Get day boundaries
		DTDateTime nextDayStart = dayStart.getNextDay();
		
		// Only a period that overlaps the day from dayStart to nextDayStart is measured; otherwise
		// the result stays 0.
		if (  periodEnd.isGreater(dayStart)
		   && periodStart.isLess(nextDayStart) ) {
			DTDateTime start = periodStart;
			DTDateTime end = periodEnd;
	
			// A period that starts before dayStart is measured only from dayStart, and one that
			// ends after nextDayStart only up to it. The long result is cast to int on return.
			if (start.isLess(dayStart))
				start = dayStart;
			if (end.isGreater(nextDayStart))
				end = nextDayStart;

			DTTimeSpan span = new DTTimeSpan(end, start);
			ret = span.getTotalMinutes();
		}
		return (int) ret; 
	}
	
	public static int extractDailySeconds(DTDateTime periodStart, DTDateTime periodEnd, DTDateTime dayStart){
		if ((dayStart == null)
		|| (periodStart == null)
		|| (periodEnd == null)) {
			return 0;
		}
		
		long ret = 0; 

		// Get day boundaries
		DTDateTime nextDayStart = dayStart.getNextDay();
		
		// Uses the same overlap test and clipping as extractDailyMinutes, but reports the span in
		// seconds.
		if (  periodEnd.isGreater(dayStart)
		   && periodStart.isLess(nextDayStart) ) {
			DTDateTime start = periodStart;
			DTDateTime end = periodEnd;
	
			// adjust boundaries to this day
			if (start.isLess(dayStart))
				start = dayStart;
			if (end.isGreater(nextDayStart))
				end = nextDayStart;

			DTTimeSpan span = new DTTimeSpan(end, start);
			ret = span.getTotalSeconds();
		}
		return (int) ret; 
	}

	public static String cal2Str(Calendar c){
		StringBuffer sb = new StringBuffer();
		if(c != null){
			sb.append(c.get(Calendar.YEAR));
			sb.append("-");
			// Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so
			// single-digit months, days, hours, minutes and seconds appear as one digit.
			sb.append(c.get(Calendar.MONTH) + 1);
			sb.append("-");
			sb.append(c.get(Calendar.DAY_OF_MONTH));
			sb.append(" ");
			sb.append(c.get(Calendar.HOUR_OF_DAY));
			sb.append(":");
			sb.append(c.get(Calendar.MINUTE));
			sb.append(":");
			sb.append(c.get(Calendar.SECOND));
		}else{
			sb.append("null");
		}
		return sb.toString();
	}


	public static DTDateTime fromDTCompactString(String text) {
		DTDateTime ret = null;
		String compact = StrUtils.replace(
							StrUtils.replace(
								StrUtils.replace(
									StrUtils.replace(
											StrUtils.replace(text, " ", ""), 
											"-", ""),
										":", ""),
								"/", ""),
							"T", "");

		
		// Once the separators are removed, a two-digit year leaves 12 digits, so "20" is prefixed
		// to reach 14. For example, yy-MM-dd hh:mm:ss becomes yyMMddhhmmss and then
		// 20yyMMddhhmmss. Any other length leaves ret null.
		if (compact.length() == 12) compact = "20" + compact;
		if (compact.length() == 14) {
			StringBuffer sb = new StringBuffer(); 
			sb.append(compact.substring(0, 4));
			sb.append("-");
			sb.append(compact.substring(4, 6));
			sb.append("-");
			sb.append(compact.substring(6, 8));
			sb.append(" ");
			sb.append(compact.substring(8, 10));
			sb.append(":");
			sb.append(compact.substring(10, 12));
			sb.append(":");
			sb.append(compact.substring(12, 14));
			
			// Writes the input and the rebuilt string to standard output on each successful
			// reformat.
			System.out.println(text + " => " + sb.toString());
			ret = new DTDateTime(sb.toString());
		}

		return ret;
	}
	
	public static DTDateTime getParseValue(String line, String keyword, DTDateTime defaultValue) {
		DTDateTime ret = defaultValue;
		
		// A keyword without a trailing "=" gets one, so "start" and "start=" look up the same key,
		// and the value runs up to ";". keyword must not be null.
		String val = StrUtils.getValueStartingWith(
				line, 
				(! keyword.endsWith("=")) 
				? keyword + "=" 
				: keyword, 
				";", 
				"");
		
		if (StrUtils.hasContent(val)) {
			DTDateTime dt = new DTDateTime();
			// ret stays defaultValue when the value is empty or when fromString rejects it.
			if (dt.fromString(val)) {
				ret = dt;
			}
		}
		
		return ret;
	}
	public static DTDateTime toDateTime(String text, DTDateTime defaultValue){
		try{
			DTDateTime tmp = new DTDateTime();
			if(tmp.fromString(text)){
				defaultValue = tmp;
			}
		}catch(Exception ignore){}
		return defaultValue;
	}
	
	// Returns how many seconds left
	public static int getSecondsLeft(DTDateTime lastDate, int limit){
		DTDateTime dateNow = new DTDateTime();
		long diff = (dateNow.getTime() - lastDate.getTime()) / 1000;	// Millis to seconds
		// lastDate must not be null. Whole elapsed seconds are subtracted from limit: 90 s elapsed
		// with a limit of 60 gives -30.
		return (int) (limit - diff);
	}
	
	// Return rounded minutes from given seconds
	public static int getRoundedMinutes(int seconds){
		int minutes = seconds / 60;
		int rem = seconds % 60;
		// Rounds half up for non-negative input: 89 s gives 1 and 90 s gives 2. For negative input
		// rem is negative, so -90 gives -1.
		if(rem >= 30){
			minutes++;
		}
		return minutes;
	}
} // DTUtils
