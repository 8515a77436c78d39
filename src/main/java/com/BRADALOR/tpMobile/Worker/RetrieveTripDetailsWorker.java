/*
 * Fetches one driver's distance-fix events for a summary date off the UI thread and reports them
 * through a feedback sink. doInBackground calls HttpTPMSend.requestDriverDistanceFix, passing the
 * date through TPMGlobals.fromLocal. onPostExecute then runs on the UI thread and hands the
 * success flag and the event vector to the sink under COM_TRIP_DETAILS.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Vector;

/**
 * Background worker to retrieve detailed trip data from the cloud server.
 */
public class RetrieveTripDetailsWorker extends AsyncTask<Void, Void, Void>
{
	//------------------------------------------------------------------------------------------------------------------
	// ToTpMobile Feedback Constants
	//------------------------------------------------------------------------------------------------------------------
	public static final String COM_TRIP_DETAILS = "COM_TRIP_DETAILS";

	//------------------------------------------------------------------------------------------------------------------
	// Private Storage
	//------------------------------------------------------------------------------------------------------------------
	private String m_driverId;
	private DTDateTime m_summaryDate;
	private iFeedbackSink m_feedbackSink;
	private boolean m_success;
	/**
	 * Written only in doInBackground and read in onPostExecute, which AsyncTask runs after the
	 * background work has finished.
	 */
	private Vector<MobileEvent> m_driverDistanceFixEvents;

	//------------------------------------------------------------------------------------------------------------------
	// Lifecycle
	//------------------------------------------------------------------------------------------------------------------
	public RetrieveTripDetailsWorker(iFeedbackSink feedbackSink, String driverId, DTDateTime summaryDate)
	{
    	m_feedbackSink = feedbackSink;
    	m_driverId = driverId;
    	m_summaryDate = summaryDate;
    	m_success = false;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) 
	{
		// Starts as an empty vector, so if the request throws before assigning, the sink receives
		// an empty vector rather than null.
		m_driverDistanceFixEvents = new Vector<MobileEvent>();
		try
		{
			HttpTPMResults tpmResults = new HttpTPMResults();
			m_driverDistanceFixEvents = 
					HttpTPMSend.requestDriverDistanceFix(tpmResults, m_driverId, TPMGlobals.fromLocal(m_summaryDate));
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "retrieveTripDetails");
		}
		m_success = true;
		return null;
	}
	
    @Override
    protected void onPostExecute(Void result) 
    {
    	super.onPostExecute(result);
		// A null sink silently drops the result; otherwise the sink receives code 6, the command
		// name, the flag and the event vector.
		if (m_feedbackSink != null) m_feedbackSink.onFeedback(6, COM_TRIP_DETAILS, m_success, m_driverDistanceFixEvents); 
    }	
}
