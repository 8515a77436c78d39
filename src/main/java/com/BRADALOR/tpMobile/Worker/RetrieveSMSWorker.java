/*
 * Downloads the driver's short messages as MEvSMS events and hands them, with a success flag, to
 * the feedback sink under COM_SMS.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.MEvents.MEvSMS;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;

import java.util.Vector;

public class RetrieveSMSWorker extends AsyncTask<String, String, Void> {
	//-----------------------------------------------------------
	public static final String COM_SMS = "COM_SMS";
	//-----------------------------------------------------------
	private String m_driverID;
	private iBaseFeedback m_feedbackSink;
	/**
	 * Stays null if the request throws; otherwise holds whatever requestSMS returned, passed on
	 * even when the response code is non-zero.
	 */
	private Vector<MEvSMS> events = null;
	private boolean m_result = false;

	//-----------------------------------------------------------
	public RetrieveSMSWorker(iBaseFeedback fbs, String driverID) {
		m_feedbackSink = fbs;
		m_driverID = driverID;
	}
	//-----------------------------------------------------------
	@Override
	protected Void doInBackground(String... x) {
		HttpTPMResults cResults = new HttpTPMResults();

		try {
			events = HttpTPMSend.requestSMS(cResults, m_driverID);
			// Success is a zero response code; errors are logged under the RetrieveShortMessages
			// tag and leave m_result false.
			m_result = (cResults.getResponseCode()==0);
		} catch (Exception e) {
			SysLog.add(e, "RetrieveShortMessages");
		}
		return null;
	}
	//-----------------------------------------------------------
	@Override
	protected void onPostExecute(Void cVoid ) {
		super.onPostExecute(cVoid);
        m_feedbackSink.onFeedback(6, RetrieveSMSWorker.COM_SMS, m_result, events);
	}
	//-----------------------------------------------------------  
}
