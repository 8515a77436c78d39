/*
 * Holds an event's recorded duty status and a separate status used in calculations, which starts
 * equal to the recorded one and is changed only through setCalculationDutyStatus.
 */
package com.BRADALOR.tpMobile.HOS.Rules;

public class EventDutyStatus
{
	private int m_actualDutyStatus;
	private int m_calculationDutyStatus;
	
	public int getActualDutyStatus()
	{
		return m_actualDutyStatus;
	}
	
	public int getCalculationDutyStatus()
	{
		return m_calculationDutyStatus;
	}
	
	public void setCalculationDutyStatus(int value)
	{
		m_calculationDutyStatus = value;
	}
	
	public EventDutyStatus(int actualDutyStatus)
	{
		m_actualDutyStatus = actualDutyStatus;
		m_calculationDutyStatus = actualDutyStatus;
	}
}
