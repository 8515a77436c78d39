/*
 * Uploads the running system log in the background and reports the outcome. doInBackground calls
 * SysLogUtils.sendSysLog and maps a result of 0 to true and anything else to false. onPostExecute
 * passes that boolean and the full SysLogSendResults object to the sink under DBG_SEND_SYSTEM_LOG
 * with code 4.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.SysLogSendResults;
import com.BRADALOR.Common.SysLogUtils;
import com.BRADALOR.Lib.iFeedbackSink;

/**
 * Background worker to upload the running system log.
 */
public class SendSystemLogWorker extends AsyncTask<Void, Void, Boolean> 
{
	//------------------------------------------------------------------------------------------------------------------
	// Constants
	//------------------------------------------------------------------------------------------------------------------
	public static final String DBG_SEND_SYSTEM_LOG = "sendsyslog";
	
	//------------------------------------------------------------------------------------------------------------------
	// Private Storage
	//------------------------------------------------------------------------------------------------------------------
	private iFeedbackSink m_feedback;
	/**
	 * Kept so that the detailed send outcome, beyond the boolean, reaches the sink after the
	 * background step.
	 */
	private SysLogSendResults sendResult;
	
	//------------------------------------------------------------------------------------------------------------------
	// Lifecycle
	//------------------------------------------------------------------------------------------------------------------
	public SendSystemLogWorker(iFeedbackSink feedback)
	{
		m_feedback = feedback; 
	}
	
	//------------------------------------------------------------------------------------------------------------------
	// AsyncTask Overrides
	//------------------------------------------------------------------------------------------------------------------
	@Override
	protected Boolean doInBackground(Void... params) 
	{
		sendResult = SysLogUtils.sendSysLog(true, true);
		// Only an exact result of 0 counts as success, so any non-zero value, negative ones
		// included, yields false.
		return (sendResult.getResult() == 0) ? true : false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) 
	{
		super.onPostExecute(result);
		// sendResult is set before doInBackground returns, so it is available here whenever the
		// send call did not throw.
		m_feedback.onFeedback(4, DBG_SEND_SYSTEM_LOG, result, sendResult);
	}
}
