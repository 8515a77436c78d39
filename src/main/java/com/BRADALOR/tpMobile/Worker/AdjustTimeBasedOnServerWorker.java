/*
 * Asks the server for its UTC time on a background thread. If the server reports success and a
 * time comes back, it records a correction between that time and the device clock via
 * DTDateTime.setCorrectionFix. The outcome flag is set in the background pass and read on the UI
 * thread in onPostExecute, which always reports it to the feedback sink under
 * COM_ADJUST_TIME_BASED_ON_SERVER.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;

public class AdjustTimeBasedOnServerWorker extends AsyncTask<Void, String, Void> {
	public static final String COM_ADJUST_TIME_BASED_ON_SERVER = "AdjustTimeBasedOnServer";
	
	private iBaseFeedback m_feedback;
	private boolean m_success = false;
	
	public AdjustTimeBasedOnServerWorker(iBaseFeedback feedback) {
		m_feedback = feedback;
		m_success = false;
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// Progress values are expected as a pair, message first and explanation second; shorter
		// arrays are ignored.
		if ((m_feedback != null) && (values != null) && (values.length > 1)) {
			String msg = values[0];
			String exp = values[1];
			m_feedback.updateScreen(msg, exp, "");
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
		    HttpTPMResults results = new HttpTPMResults();
		    DTDateTime dtCollector = HttpTPMSend.requestUtcTime(results);
		    if (results.isServerSuccess() && (dtCollector != null)) {
		    	// Pairs the server time with the device's current time. Any exception leaves
		    	// m_success false, and onPostExecute reports that.
		    	DTDateTime dt = DTDateTime.nowOnMobile();
		    	DTDateTime.setCorrectionFix(dtCollector, dt, 1);
		    	m_success = true;
		    }
		} catch (Exception ex) {
			SysLog.add(ex,AdjustTimeBasedOnServerWorker.class.getName()+"1");
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		m_feedback.onFeedback(6, COM_ADJUST_TIME_BASED_ON_SERVER, m_success, null);
	}
	
}
