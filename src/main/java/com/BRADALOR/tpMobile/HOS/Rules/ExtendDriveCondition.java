package com.BRADALOR.tpMobile.HOS.Rules;

import com.BRADALOR.Common.Modules.HOSRule;
import com.BRADALOR.Lib.VectorUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Picks which break condition gives the driver the least remaining drive time, checking them from
 * the longest required break to the shortest.
 */
public class ExtendDriveCondition
{
	public static final int EXTEND_DR_COND_REST_BREAK = 0;
	public static final int EXTEND_DR_COND_SMALL_RESET = 1;
	public static final int EXTEND_DR_COND_BIG_RESET = 2;
	public static final int EXTEND_DR_COND_CAN_DAILY_RESTART = 3;
	public static final int EXTEND_DR_COND_CAN_BIG_BREAK = 4;
	public static final int EXTEND_DR_COND_CAN_CYCLE2_BREAK = 5;
	public static final int EXTEND_DR_COND_CAN_DEFERRAL_DAY_2_MANDATORY_OFFDUTY = 6;
	public static final int MAX_EXTEND_DR_COND = 7;
	
	private int m_driveTimeLeftForExtendDriveCondition[];
	private HOSRule m_hosRules;
	private Vector<Integer> m_orderedExtendedDriveCondition;

	public ExtendDriveCondition(HOSRule hosRules)
	{
		m_hosRules = hosRules;
		m_orderedExtendedDriveCondition = getOrderedExtendDriveCondition();
	}
	
	/**
	 * 
	 * Converts the different break times into ExtendDriveCondition and sorts them by break time
	 * 
	 * In order to make sorting possible we multiply the break times by a factor and add 0..6 based on the extend drive condition
	 * If the break times of two or more extend drive conditions are equal, the last one added to the vector is the first checked
	 * 
	 * @return vector of extend drive conditions, sorted by ascending break time
	 */
	private Vector<Integer> getOrderedExtendDriveCondition()
	{
		Vector<BreakTimeForExtendDriveCondition> breakTimeForExtendDriveConditions = new Vector<BreakTimeForExtendDriveCondition>();
		
		// Break time times 10 plus the condition number keeps the keys distinct, so equal break
		// times sort by condition number. For example, 8h small reset gives 288001.
		VectorUtils.insertSorted(breakTimeForExtendDriveConditions, 
				new BreakTimeForExtendDriveCondition(m_hosRules.getMinBreakPeriodSeconds() * 10, EXTEND_DR_COND_REST_BREAK));
		VectorUtils.insertSorted(breakTimeForExtendDriveConditions, 
				new BreakTimeForExtendDriveCondition(m_hosRules.getSmallResetSeconds() * 10 + 1, EXTEND_DR_COND_SMALL_RESET));
		
		if (m_hosRules.getCalcId() == 1)
		{
			VectorUtils.insertSorted(breakTimeForExtendDriveConditions, 
					new BreakTimeForExtendDriveCondition(m_hosRules.getCAN_MinDailyOffDutySeconds() * 10 + 2, EXTEND_DR_COND_CAN_DAILY_RESTART));
			VectorUtils.insertSorted(breakTimeForExtendDriveConditions, 
					new BreakTimeForExtendDriveCondition(m_hosRules.getCAN_MinDailyOffDutySeconds() * 10 + 3, EXTEND_DR_COND_CAN_DEFERRAL_DAY_2_MANDATORY_OFFDUTY));
			VectorUtils.insertSorted(breakTimeForExtendDriveConditions, 
					new BreakTimeForExtendDriveCondition(m_hosRules.getCAN_MinReqConsecBreakTimeSeconds() * 10 + 4, EXTEND_DR_COND_CAN_BIG_BREAK));
			VectorUtils.insertSorted(breakTimeForExtendDriveConditions, 
					new BreakTimeForExtendDriveCondition(m_hosRules.getCAN_MinExtraCumulOffDutySeconds() * 10 + 5, EXTEND_DR_COND_CAN_CYCLE2_BREAK));
		}
		
		// always add this one
		VectorUtils.insertSorted(breakTimeForExtendDriveConditions, 
				new BreakTimeForExtendDriveCondition(m_hosRules.getBigResetSeconds() * 10 + 6, EXTEND_DR_COND_BIG_RESET));
		
		// now remove the times and return the drive conditions in sorted order
		Vector<Integer> orderedExtendedDriveCondition = new Vector<Integer>();
		Enumeration<BreakTimeForExtendDriveCondition> enumSortedBreakTime = breakTimeForExtendDriveConditions.elements();
		
		while (enumSortedBreakTime.hasMoreElements())
		{
			BreakTimeForExtendDriveCondition breakTimeForExtendDriveCondition = enumSortedBreakTime.nextElement();
			orderedExtendedDriveCondition.addElement(breakTimeForExtendDriveCondition.getExtendDriveCondition());
		}
		
		return orderedExtendedDriveCondition;
	}
	
	public void clearDriveTimeLeftForExtendDriveCondition()
	{
		// MAX_VALUE marks a condition with no value yet, so any real value set later replaces it.
		m_driveTimeLeftForExtendDriveCondition = new int[MAX_EXTEND_DR_COND];
		
		for (int index = 0; index < m_driveTimeLeftForExtendDriveCondition.length; index++)
		{
			m_driveTimeLeftForExtendDriveCondition[index] = Integer.MAX_VALUE;
		}
	}
	
	/**
	 * Keeps only the smallest value seen per condition; any negative value is stored as -1 so
	 * overdrawn conditions compare as equal.
	 */
	public void setDriveTimeLeftForExtendDriveCondition(int extendDriveCondition, int driveTimeLeft)
	{
		if ((extendDriveCondition >= 0) && (extendDriveCondition < m_driveTimeLeftForExtendDriveCondition.length))
		{
			if (driveTimeLeft < 0)
			{
				driveTimeLeft = -1;
			}
			
			// Equal values also overwrite, which keeps the stored minimum the same.
			if (driveTimeLeft <= m_driveTimeLeftForExtendDriveCondition[extendDriveCondition])
			{
				m_driveTimeLeftForExtendDriveCondition[extendDriveCondition] = driveTimeLeft;
			}
		}
	}

	/**
	 * Returns the longest-break condition whose drive time is not greater than that of any shorter
	 * one; index 0 is never a candidate and is the fallback result.
	 */
	public int getExtendDriveCondition()
	{
		// Iterate backwards; if no condition qualifies, fall back to the rest break condition
		for (int index = m_orderedExtendedDriveCondition.size() - 1; index > 0; index--)
		{
			int mainExtendDriveCondition = m_orderedExtendedDriveCondition.elementAt(index).intValue();
			boolean isLessEq = true;

			// Compare against all less important extend drive condition 
			for (int compareIndex = index - 1; compareIndex >= 0; compareIndex--)
			{
				int compareExtendDriveCondition = m_orderedExtendedDriveCondition.elementAt(compareIndex).intValue();
				
				if (m_driveTimeLeftForExtendDriveCondition[mainExtendDriveCondition] > m_driveTimeLeftForExtendDriveCondition[compareExtendDriveCondition])
				{
					isLessEq = false;
				}
			}
			
			if (isLessEq)
			{
				return mainExtendDriveCondition;
			}
		}
		
		return EXTEND_DR_COND_REST_BREAK;
	}
	
	private class BreakTimeForExtendDriveCondition implements Comparable<BreakTimeForExtendDriveCondition>
	{
		private int m_breakTime;
		private int m_extendDriveCondition;
		
		public int getExtendDriveCondition() 
		{
			return m_extendDriveCondition;
		}

		public BreakTimeForExtendDriveCondition(int breakTime, int extendDriveCondition)
		{
			m_breakTime = breakTime;
			m_extendDriveCondition = extendDriveCondition;
		}

		public int compareTo(BreakTimeForExtendDriveCondition other)
		{
			// Subtraction is fine here because the keys are break seconds times 10 plus at most 6,
			// far below int overflow for day-scale breaks.
			return m_breakTime - other.m_breakTime;
		}
	}
}
