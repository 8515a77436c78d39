/*
 * Rebuilds the driver's session after the app was swiped away, reporting each stage to the screen
 * as it goes. It clears and restores DriverSessionState and then, only if a driver ID and name
 * were both recovered, copies them into TPMGlobals. It then restores authorities when the company
 * has them enabled, initializes event storage, loads HOS events when HOS is active, and restores
 * the trip, SMS log and optionally a restart PING. onPostExecute reports COM_RESTORED with true
 * only if that full path completed without an exception.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.AuthorityList;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.DriverSessionState;
import com.BRADALOR.tpMobile.TPMobileApp;

/**
 * Background worker to restore the user interface and state following a swipe out without user intervention.
 *
 */
public class SessionRestoreWorker extends AsyncTask<String, String, Void>
{
	//------------------------------------------------------------------------------------------------------------------
	// Feedback Constants
	//------------------------------------------------------------------------------------------------------------------
	public static final String COM_RESTORED = "COM_RESTORED";

	//------------------------------------------------------------------------------------------------------------------
	// Private Storage
	//------------------------------------------------------------------------------------------------------------------
	private iBaseFeedback m_feedback;
	private EventsLog m_mevLog = null;
	private boolean m_result = false;
	/**
	 * The default is replaced by the constructor argument; only the value 1 triggers the restart
	 * PING.
	 */
	private int m_loginMode = 1;
	
	//------------------------------------------------------------------------------------------------------------------
	// Lifecycle
	//------------------------------------------------------------------------------------------------------------------
	public SessionRestoreWorker(iBaseFeedback feedback, EventsLog mevLog, int loginMode)
	{
		m_feedback = feedback;
		m_mevLog = mevLog;
		m_loginMode = loginMode;
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	protected Void doInBackground(String... params)
	{
		try
		{
			this.publishProgress(TPMobileApp.getContext().getString(R.string.hos_session_restore_restoring_state));
			// Clearing first ensures that values left from a previous session cannot survive into
			// the restored one.
			DriverSessionState.getInstance().clear();
			DriverSessionState.getInstance().restore();
			// Both the ID and the name must have content; if either is empty, nothing else is
			// restored and the result stays false.
			if (StrUtils.hasContent(DriverSessionState.getInstance().getDriverID()) && 
					StrUtils.hasContent(DriverSessionState.getInstance().getDriverName()))
			{
				TPMGlobals.setDriverID(DriverSessionState.getInstance().getDriverID());
				TPMGlobals.setDriverName(DriverSessionState.getInstance().getDriverName());
				AuthorityList.getInstance().clear();
				// The list is cleared in every case, so with authority disabled the session ends
				// up with an empty list rather than stale entries.
				if (DriverSessionState.getInstance().getCompanyDetails().getAuthorityEnabled())
				{
					AuthorityList.getInstance().restore();
				}
				EventsStorage.getInstance().initialize();
				// restore the events if HOS is enabled and active
				boolean isHOS = Config.getInstance().HOS.isActive(); 
				if (isHOS)
				{
					this.publishProgress(TPMobileApp.getContext().getString(R.string.hos_session_restore_restoring_events));
					try
					{
						// The log is disabled while stored events are bulk-loaded into it. The
						// finally block re-enables it even when loading throws, and that exception
						// is then caught by the outer handler.
						m_mevLog.enabled(false);
						EventsStorage.getInstance().loadAllEvents(m_mevLog, 3);
					}
					finally
					{
						m_mevLog.enabled(true);
					}
					// The debug event is added after re-enabling, so it records the count of
					// loaded events, for example "EventRestoration: EventCount=42".
					EventUtils.createDebugEvent(m_mevLog, String.format("EventRestoration: EventCount=%1$d", m_mevLog.getCount()));
				}
				// restore the trip plan
				this.publishProgress(TPMobileApp.getContext().getString(R.string.hos_session_restore_restoring_trip_schedule));
				TPMGlobals.Trip.restoreConfig();
				TPMGlobals.Trip.restoreStops();
				// restore the SMS messages							
				this.publishProgress(TPMobileApp.getContext().getString(R.string.hos_session_restore_restoring_messages));
				TPMGlobals.SmsLog.restore();
				// kickstart the server with a restart ping
				if ((m_loginMode == 1))
				{
					this.publishProgress(TPMobileApp.getContext().getString(R.string.hos_session_restore_sending_ping));
					HttpTPMSend.backgroundCustomPING(isHOS ? "HOSRESTART" : "DRLINKRESTART", "", m_mevLog, 0);
				}
				m_result = true;
			}
			else
			{
				// Reaching this branch still ends in onPostExecute with a false result, after the
				// "no session" message has been shown.
				SysLog.add(SysLog.SL_ERR, "Session Restore failed"); 
				this.publishProgress(TPMobileApp.getContext().getString(R.string.hos_session_restore_no_session_to_restore));
			}
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "ModuleRestoreWorker");
		}
		return null;
	}

    @Override
    protected void onProgressUpdate(String... values) 
    {
		super.onProgressUpdate(values);
		// Every publishProgress call in this class passes exactly one message, and only
		// single-value updates are shown.
		if (values.length == 1)
		{
			String message = values[0];
			m_feedback.updateScreen(message, null, null);
		}
    }

	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
		// No payload is sent; the receiver learns only whether the restore completed.
		m_feedback.onFeedback(6, COM_RESTORED, m_result, null);
	}
}
