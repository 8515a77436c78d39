/*
 * Fetches the authority list for a driver from the server on a background thread and passes it,
 * with the server response code, to the feedback sink. Success means a response code of 0. The
 * result object starts with a null list and response code -1, so an exception during the request
 * is reported as a failure.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;
import android.util.Log;

import com.BRADALOR.Common.Authority;
import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;

import java.util.Vector;

public class RetrieveAuthorityListWorker extends AsyncTask<String, String, RetrieveAuthorityListWorker.Result> {
	public static final String COM_AUTHORITY_LIST = "COM_AUTHORITY_LIST";
	private static final String LOG_TAG = "TP3_RetrieveAuthorityListWorker";
	
	private iBaseFeedback m_feedbackSink;
	private String m_driverID;
	private boolean m_success = false;

	/**
	 * Carries the fetched list and response code; the defaults stand when the request throws.
	 */
	public class Result  {
    	public Vector<Authority> AuthorityList = null;
    	public int ResponseCode = -1; 
    }        
	
	public RetrieveAuthorityListWorker(iBaseFeedback feedbackSink, String driverID) {
		m_feedbackSink = feedbackSink;
		m_driverID = driverID;
		
		Log.v(LOG_TAG, "RetrieveCompanyDetailsWorker");
	}

	@Override
	protected Result doInBackground(String... params) {
		Result result = new Result();		
		
		try
		{
			HttpTPMResults httpTPMResults = new HttpTPMResults();
			result.AuthorityList = HttpTPMSend.requestAuthorityList(httpTPMResults, m_driverID);
			result.ResponseCode = httpTPMResults.getResponseCode();
			
			// m_success is only logged on the UI thread; the success flag sent to the sink is
			// recomputed from ResponseCode.
			if (result.ResponseCode == 0)
				m_success = true;			
        } catch (Exception ex) {
        	SysLog.add(ex,"RetrieveAuthorityListWorker");
        }		
		
		return result;
	}
	
	@Override
	protected void onPostExecute(RetrieveAuthorityListWorker.Result result) {
		super.onPostExecute(result);
		
		Log.v(LOG_TAG, "RetrieveAuthorityListWorker " + COM_AUTHORITY_LIST + " " + m_success);
		
		// result is not null here, because doInBackground always returns a new instance, even
		// after an exception.
		m_feedbackSink.onFeedback(6, COM_AUTHORITY_LIST, result.ResponseCode == 0, result);
	}
}
