/*
 * Sends a single test PING to the server in the background and reports whether it succeeded,
 * together with the HTTP layer's response code. doInBackground calls HttpTPMSend.sendPING with a
 * fixed "TEST" mode, keeps the response code, and returns the boolean result. onPostExecute
 * forwards both values to the sink under DBG_SEND_PING with code 4.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Lib.iFeedbackSink;

/**
 * Background worker to send a PING to the cloud server to test connectivity.
 */
public class SendPingWorker extends AsyncTask<Void, Void, Boolean> 
{
	//------------------------------------------------------------------------------------------------------------------
	// Constants
	//------------------------------------------------------------------------------------------------------------------
	public static final String DBG_SEND_PING = "sendping";
	
	//------------------------------------------------------------------------------------------------------------------
	// Private Storage
	//------------------------------------------------------------------------------------------------------------------
	private iFeedbackSink m_feedback;
	/**
	 * Filled from the results object after the send and read on the UI thread once doInBackground
	 * has returned.
	 */
	private int err = 0;
	
	//------------------------------------------------------------------------------------------------------------------
	// Lifecycle
	//------------------------------------------------------------------------------------------------------------------
	public SendPingWorker(iFeedbackSink feedback)
	{
		m_feedback = feedback; 
	}
	
	//------------------------------------------------------------------------------------------------------------------
	// AsyncTask Overrides
	//------------------------------------------------------------------------------------------------------------------
	@Override
	protected Boolean doInBackground(Void... params) 
	{
		boolean res;
		HttpTPMResults results = new HttpTPMResults();
		// No try block wraps this call, so an exception here aborts the task and onPostExecute is
		// never called.
		res = HttpTPMSend.sendPING(results, "TEST", "", true, 0, true, true);
		err = results.getResponseCode();
		return res;
	}
	
	@Override
	protected void onPostExecute(Boolean result) 
	{
		super.onPostExecute(result);
		// The response code is passed even when the ping succeeds, so the receiver gets it in
		// every completed case.
		m_feedback.onFeedback(4, DBG_SEND_PING, result, err);
	}
}
