/*
 * Downloads the trip schedule for one driver on a background thread and passes it to a feedback
 * sink. doInBackground creates a RetrievedTripSchedule, fills its lines from
 * HttpTPMSend.requestTripSchedule, and takes the success flag from that object's results.
 * onPostExecute then reports the flag and the whole schedule object under COM_TRIP_SCHEDULE.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Http.RetrievedTripSchedule;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

/**
 * Background worker to retrieve the trip schedule
 */
public class RetrieveTripScheduleWorker extends AsyncTask<String, String, Void>
{
	//------------------------------------------------------------------------------------------------------------------
	// Feedback Constants
	//------------------------------------------------------------------------------------------------------------------
	public static final String COM_TRIP_SCHEDULE = "COM_TRIP_SCHEDULE";

	//------------------------------------------------------------------------------------------------------------------
	// Member Storage
	//------------------------------------------------------------------------------------------------------------------
	private iFeedbackSink m_feedbackSink;
	private RetrievedTripSchedule m_result;
	private String m_driverID;
	/**
	 * Stays false unless the request returns and its results report success, so an exception
	 * leaves the flag false.
	 */
	private boolean m_flag = false;

	//------------------------------------------------------------------------------------------------------------------
	// Public API
	//------------------------------------------------------------------------------------------------------------------
	public RetrieveTripScheduleWorker(iFeedbackSink feedbackSink, String driverID)
	{
		m_feedbackSink = feedbackSink;
		m_driverID = driverID;
	}
	
	//------------------------------------------------------------------------------------------------------------------
	// AsyncTask Overrides
	//------------------------------------------------------------------------------------------------------------------
	@Override
	protected Void doInBackground(String... params) 
	{
		m_result = new RetrievedTripSchedule();
		try {
			// The schedule's own results object is passed in, so the response status lands on the
			// same object that is later sent to the sink.
			m_result.setLines(HttpTPMSend.requestTripSchedule(m_result.getResults(), m_driverID));
			m_flag = m_result.getResults().isSuccess();
		}
		catch (Exception ex) 
		{
			SysLog.add(ex, "RetrieveTripScheduleWorker");
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
		// The schedule object is delivered even when the flag is false, so receivers should check
		// the flag before reading its lines.
		m_feedbackSink.onFeedback(6, COM_TRIP_SCHEDULE, m_flag, m_result);
	}
}
