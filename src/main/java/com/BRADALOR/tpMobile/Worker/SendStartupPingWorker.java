/*
 * Repeatedly PINGs the server until one succeeds, a response code of 3 arrives, or a caller-given
 * number of seconds runs out. It runs only when the first execute parameter is COM_PING_START.
 * After each failed attempt it publishes a "connecting" message with the remaining seconds, pauses
 * one second, and rotates the send route. onProgressUpdate shows that message on the screen, and
 * onPostExecute reports success and the last failure code under COM_PING_RESULT.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

/**
*	Background worker to send a PING to the cloud server to kickstart it in the event of a communications outage.
*/
public class SendStartupPingWorker extends AsyncTask<String, String, Void>
{
	//------------------------------------------------------------------------------------------------------------------
	// Constants
	//------------------------------------------------------------------------------------------------------------------
	public static final String COM_PING_START = "PING_start"; 
	public static final String COM_PING_RESULT = "PING_result";
	public static final int SEND_PING_TIMEOUT_SECONDS = 60;
	
	//------------------------------------------------------------------------------------------------------------------	
	// Private Storage
	//------------------------------------------------------------------------------------------------------------------
	private iBaseFeedback m_feedback;
	private int m_timeoutSecs;
	private String m_mode;
	private String m_custom;
	private boolean m_success = false;
	/**
	 * Stays null when the first attempt succeeds or the loop never runs; otherwise it holds the
	 * response code of the most recent failed attempt.
	 */
	private Integer m_err = null;
	
	//------------------------------------------------------------------------------------------------------------------
	// Lifecycle
	//------------------------------------------------------------------------------------------------------------------
	public SendStartupPingWorker(iBaseFeedback feedback, int timeoutSecs, String mode, String custom) 
	{
		m_feedback = feedback;
		m_timeoutSecs = timeoutSecs;
		m_mode = mode;
		m_custom = custom;		
	}
	
	//------------------------------------------------------------------------------------------------------------------
	// AsyncTask Overrides
	//------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onProgressUpdate(String... values) 
	{
		super.onProgressUpdate(values);
		// Progress is shown only when both the message and the countdown text were published; the
		// third screen field is always passed as empty.
		if (m_feedback != null && values != null && values.length > 1)
		{
			String msg = values[0];
			String exp = values[1];
			m_feedback.updateScreen(msg, exp, "");
		}
	}
	
	@Override
	protected Void doInBackground(String... params) 
	{
		// Any other command, or no parameter at all, skips the work, so the sink still receives
		// false with a null error code.
		if (params.length >= 1)
		{
			String command = params[0];
			if (COM_PING_START.equals(command))
			{
				try
				{
					HttpTPMResults results = new HttpTPMResults();
					DTDateTime start = new DTDateTime();
					long timeSpent = new DTTimeSpan(start).getTotalSeconds();
					boolean toggledRIM = false;

					// A timeout of zero or less means no attempt is made, because timeSpent starts
					// near zero.
					while (m_success == false && timeSpent < m_timeoutSecs)
					{
						m_success = HttpTPMSend.sendPING(results, m_mode, m_custom, true, 0, false, false);
						if (!m_success)
						{
							m_err = results.getResponseCode();
							String msg = TPMobileApp.getContext().getString(R.string.send_startup_ping_connecting);
							// With a 60-second timeout, the first failure shows "[ 60 ]" and the
							// next shows about "[ 59 ]", since the countdown uses the time
							// measured before this attempt's one-second pause.
							String exp = "[ " + (m_timeoutSecs - timeSpent) + " ]";
							this.publishProgress(msg, exp);
							GenUtils.pause(1000);
							timeSpent = new DTTimeSpan(start).getTotalSeconds(); 
						}
						// Response code 3 stops retrying at once, whatever time remains.
						if (results.getResponseCode() == 3) break;
						if (m_success) break;
						// For code -1 on a RIM device, the route rotates in alternation: first the
						// RIM send method is toggled, and on the next -1 the next send URL is used
						// and the toggle is reset. Every other failure moves straight to the next
						// URL.
						if (results.getResponseCode() == -1)
						{
							if (TPMGlobals.isRIM())
							{
								if (toggledRIM)
								{
									HttpSettings.useNextSendURL();
									toggledRIM = false;
								}
								else
								{
									TPMGlobals.toggleRIMSendMethod();
									toggledRIM = true;
								}
							}
							else HttpSettings.useNextSendURL();
						}
						else HttpSettings.useNextSendURL();
					}
				}
				catch (Exception ex)
				{
					SysLog.add(ex, SendStartupPingWorker.class.getName() + '1');
				}
			}
		}		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		// m_feedback is dereferenced without a null check here, unlike onProgressUpdate.
		m_feedback.onFeedback(6, COM_PING_RESULT, m_success, m_err);
	}
}
