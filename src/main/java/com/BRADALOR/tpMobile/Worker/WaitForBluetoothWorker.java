/*
 * Polls the Bluetooth layer once per second until TPMGlobals reports it idle or a maximum number
 * of seconds has passed. On each busy poll it publishes a countdown that is shown on the attached
 * wait screen. onPostExecute reports the idle flag to the sink using the caller-supplied message
 * name, so one worker class can serve several callers.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.Lib.iWaitScreen;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

/**
 * This is a background worker that waits for up to a configurable period of seconds for the Bluetooth library to become idle.
 * This worker is designed to work with the WaitScreen dialog.
 */
public class WaitForBluetoothWorker extends AsyncTask<Void, Integer, Integer>
{
	//------------------------------------------------------------------------------------------------------------------
	// Private Storage
	//------------------------------------------------------------------------------------------------------------------
	private iFeedbackSink m_feedbackSink;
	private iWaitScreen m_wait;
	private int m_maxWaitSeconds; 
	private String m_returnMessage;
	private boolean m_success;
	
	//------------------------------------------------------------------------------------------------------------------
	// Lifecycle
	//------------------------------------------------------------------------------------------------------------------
	public WaitForBluetoothWorker(iFeedbackSink feedbackSink, iWaitScreen wait, int maxWaitSeconds, String returnMessage)
	{
    	m_feedbackSink = feedbackSink;
    	m_wait = wait;
    	m_maxWaitSeconds = maxWaitSeconds;
    	m_returnMessage = returnMessage;
    	m_success = false;
	}
	@Override
	protected Integer doInBackground(Void... params) 
	{
		Integer err = null;
		int retried = 0;
		try
		{
			// A maxWaitSeconds of zero or less skips polling entirely and reports false without
			// checking Bluetooth.
			while ((m_success == false) && (retried < m_maxWaitSeconds))
			{
				m_success = TPMGlobals.isBTIdle();
				if (!m_success)
				{
					// Counted only for busy polls, so an idle result on the first check returns at
					// once without a pause or progress message.
					retried++;
					publishProgress(retried);
					GenUtils.pause(1000);
				}
			}		
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "WaitForBluetoothWorker");
		}
		return err;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		super.onProgressUpdate(values);
		if (values != null && values.length > 0 && m_wait != null)
		{
			// Shows the seconds left: with a 10-second limit, the first busy poll publishes 1 and
			// the message receives 9.
			String msg = TPMobileApp.getContext().getString(R.string.inspection_hos_wait_bluetooth_busy_msg, m_maxWaitSeconds - values[0].intValue());
			m_wait.setMessage(msg);
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) 
	{
		super.onPostExecute(result);
		// The sink is keyed by m_returnMessage, so the caller must pass the name it listens for.
		if (m_feedbackSink != null) m_feedbackSink.onFeedback(6, m_returnMessage, m_success, result);
	}
}
