/*
 * Searches the server for trailers matching a type, name and plate for a driver and passes the
 * matches to the feedback sink under COM_TRAILERS, with success as the task result.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Http.RetrievedTrailers;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

public class RetrieveTrailersWorker extends AsyncTask<Void, Void, Boolean>{
	//-----------------------------------------------------------
	public static final String COM_TRAILERS = "req_trailers";
    private iFeedbackSink m_feedbackSink;
    private String m_driverId;  
    private String m_plate;
    private String m_name;
    private int m_trlType;
    private RetrievedTrailers m_trailers;

    //-----------------------------------------------------------
    public RetrieveTrailersWorker(iFeedbackSink feedbackSink, String driverId, int trlType, String name, String plate) {
        m_feedbackSink = feedbackSink;
        m_driverId = driverId;
        m_trlType = trlType; 
        m_name = name;
        m_plate = plate;
    }
	//-----------------------------------------------------------
    @Override
    protected Boolean doInBackground(Void... cVoid) {
    	// Becomes true only for response code 0; an exception leaves it false.
    	boolean success = false;
        try {
			HttpTPMResults cResults = new HttpTPMResults();        	
			// The matches are stored even when the code is non-zero, so the sink may get them
			// alongside a false flag.
			m_trailers = HttpTPMSend.requestMatchingTrailers(cResults, m_driverId, m_trlType, m_name, m_plate);
			if (cResults.getResponseCode()==0) {
				success = true;
			}
			} catch (Exception e) {
				SysLog.add(e, "RetrieveTrailersWorker");
			}
			return success;
    	}
	//-----------------------------------------------------------
	@Override
	protected void onPostExecute(Boolean cSuccess) {
		super.onPostExecute(cSuccess);
		// With a null sink the outcome is dropped.
		if (m_feedbackSink!=null) {
			m_feedbackSink.onFeedback(6, COM_TRAILERS, cSuccess, m_trailers);
		}	
	}  
    //-----------------------------------------------------------

}
