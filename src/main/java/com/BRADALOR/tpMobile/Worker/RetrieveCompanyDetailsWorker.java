/*
 * Fetches company details for a driver as key-value pairs on a background thread and reports them
 * to the feedback sink. A response code of 0 counts as success. If the request throws, the result
 * keeps a null table and response code -1, so the sink sees a failure.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;
import android.util.Log;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;

import java.util.Hashtable;

public class RetrieveCompanyDetailsWorker extends AsyncTask<String, String, RetrieveCompanyDetailsWorker.Result> {
	public static final String COM_COMPANY = "COM_COMPANY";
	private static final String LOG_TAG = "TP3_RetrieveCompanyDetailsWorker";
	
	private iBaseFeedback m_feedbackSink; 
	private String m_driverID;

	/**
	 * KeyValue stays null and ResponseCode stays -1 unless the request returns without throwing.
	 */
	public class Result  {
    	public Hashtable<String, String> KeyValue = null;
    	public int ResponseCode = -1; 
    }        
	
	public RetrieveCompanyDetailsWorker(iBaseFeedback feedbackSink, String driverID) {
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
			// The response code is read after the request, from the same results object the
			// request filled.
			result.KeyValue = HttpTPMSend.requestCompanyDetails(httpTPMResults, m_driverID);
			result.ResponseCode = httpTPMResults.getResponseCode();
		} catch (Exception ex) {
			SysLog.add(ex,"RetrieveCompanyDetailsWorker");
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		
		Log.v(LOG_TAG, "RetrieveCompanyDetailsWorker " + COM_COMPANY + " " + (result.ResponseCode == 0));
		// The sink receives the result object even on failure, so it can inspect ResponseCode.
		m_feedbackSink.onFeedback(6, COM_COMPANY, result.ResponseCode == 0, result);
	}	
}
