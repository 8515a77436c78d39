/*
 * Maps integer duty status codes to two-letter symbols and sorts them into work or break. Codes 0
 * to 3 form the valid range, and validDutyStatus turns any other code into OFFDUTY. isWork and
 * isBreak both pass through that step, so an unknown code always counts as a break.
 */
package com.BRADALOR.Common.MEvents;

//=====================================================================
// Class: DutyStatus
//=====================================================================
public abstract class DutyStatus
{
	// Duty status codes
	public static final int     OFFDUTY                   = 0;
	public static final int     SLEEPER                   = 1;
	public static final int     DRIVE                     = 2;
	public static final int     ONDUTY                    = 3;
	
	/**
	 * Sits just past ONDUTY, so isValid rejects it.
	 */
	public static final int     INVALID_DUTY              = 4;

	
	//=====================================================================
	public static String getSymbol(int ds)
	{
		// Returned for any code without a case, such as 4 or -1.
		String     ret = "??";
		
		switch (ds)
		{
			case OFFDUTY:
				ret = "OF";
				break;
			case SLEEPER:
				ret = "SL";
				break;
			case DRIVE:
				ret = "DR";
				break;
			case ONDUTY:
				ret = "ON";
				break;
		}

		return ret;
	}


	//=====================================================================
	// Check status validity.
	//=====================================================================
	public static boolean isValid(int status)
	{
		// This bound check assumes the valid codes run contiguously from OFFDUTY to ONDUTY.
		return (status >= OFFDUTY &&   status <= ONDUTY);
	}

	
	//=====================================================================
	// Check status validity and return 'OFF DUTY' if not valid.
	//=====================================================================
	public static int validDutyStatus(int status)
	{
		if (!isValid(status))
		{
			status = OFFDUTY;
		}

		return status;
	}

	
	//=====================================================================
	// ON DUTY or DRIVE
	//=====================================================================
	public static boolean isWork(int status)
	{
		// An out-of-range code such as 7 becomes OFFDUTY here, so isWork returns false and isBreak
		// returns true.
		status = validDutyStatus(status);
		
		return (status == DRIVE || status == ONDUTY);
	}

	
	//=====================================================================
	// OFF DUTY or SLEEPER
	//=====================================================================
	public static boolean isBreak(int status)
	{
		return !isWork(status);
	}


}
