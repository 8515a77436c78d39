/*
 * Carries the error code given at construction and a success flag that stays false until
 * setSuccess changes it.
 */
package com.BRADALOR.tpMobile.Shell;

public class RestoreShellResults {

	private 		boolean 	m_success;
	private 		int 		m_errorCode;

	public RestoreShellResults(int pingErrorCode)
	{
		m_errorCode 	= pingErrorCode;
		m_success 		= false;
	}

	public boolean isSuccess() 
	{
		return(m_success);
	}

	public void setSuccess(boolean value) 
	{
		m_success = value;
	}

	public int getErrorCode() 
	{
		return(m_errorCode);
	}

}
