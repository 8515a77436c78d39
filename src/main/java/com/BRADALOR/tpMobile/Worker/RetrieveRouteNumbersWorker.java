/*
 * Looks up route numbers matching a given route number for a driver and passes them to the
 * feedback sink under COM_ROUTE_NUMBERS. Success travels as the task result, while the matches are
 * kept in m_routeNumbers.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Http.RetrievedRouteNumbers;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

public class RetrieveRouteNumbersWorker extends AsyncTask<Void, Void, Boolean>{
	//-----------------------------------------------------------
	public static final String COM_ROUTE_NUMBERS = "req_route_numbers";
    private iFeedbackSink m_feedbackSink;
    private String m_driverId;  
	private String m_routeNumber;
    private RetrievedRouteNumbers m_routeNumbers;

    //-----------------------------------------------------------
    public RetrieveRouteNumbersWorker(iFeedbackSink feedbackSink, String driverId, String routeNumber) {
        m_feedbackSink = feedbackSink;
        m_driverId = driverId;
        m_routeNumber = routeNumber;
     }
	//-----------------------------------------------------------
    @Override
    protected Boolean doInBackground(Void... cVoid) {
    	// Starts false, so an exception before the response check reports failure.
    	boolean success = false;
        try {
			HttpTPMResults cResults = new HttpTPMResults();        	
			// Success needs response code 0; the matches are kept even when the code is non-zero.
			m_routeNumbers = HttpTPMSend.requestMatchingRouteNumbers(cResults, m_driverId, m_routeNumber);
			if (cResults.getResponseCode()==0) {
				success = true;
			}
			} catch (Exception e) {
				SysLog.add(e, "RetrieveRouteNumbersWorker");
			}
			return success;
    	}
	//-----------------------------------------------------------
	@Override
	protected void onPostExecute(Boolean cSuccess) {
		super.onPostExecute(cSuccess);
		// With a null sink the result is dropped.
		if (m_feedbackSink!=null) {
			m_feedbackSink.onFeedback(6, COM_ROUTE_NUMBERS, cSuccess, m_routeNumbers);
		}	
	}  
    //-----------------------------------------------------------

}
