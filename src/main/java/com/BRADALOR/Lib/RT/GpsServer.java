/*
 * Holds a running flag toggled by start and stop; getCurrentAVL always returns an empty string.
 */
package com.BRADALOR.Lib.RT;

public class GpsServer
{ 
	private boolean m_isRunning = false;
	
	public void start()
	{
		m_isRunning = true;
	}
	
	public void stop()
	{
		m_isRunning = false;
	}
	
	public boolean isRunning()
	{
		return m_isRunning;
	}
	
	public String getCurrentAVL()
	{
		return "";
	}
}
