/*
 * Asks the server for the previous inspection of a vehicle, given driver, address and trailer, and
 * hands it with a success flag to the feedback sink under COM_PREV_INSP.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Inspect.PreviousInspection;
import com.BRADALOR.Common.Inspect.Trailer;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

public class RetrieveInspectionWorker extends AsyncTask<Void, Void, Void>{
	//-----------------------------------------------------------
	public static final String COM_PREV_INSP = "req_prev_insp";
    private String m_driverId;  
    private String m_bdAddr;
    private iFeedbackSink m_feedbackSink;
    private PreviousInspection m_previousInspection;
    /**
     * True only when the request returned without an exception and with response code 0.
     */
    private boolean m_success;	
    private Trailer m_trailer;
    
    //-----------------------------------------------------------
    public RetrieveInspectionWorker(iFeedbackSink feedbackSink, String driverId, String bdAddr, Trailer curTrailer) {
        m_feedbackSink = feedbackSink;
        m_driverId = driverId;
        m_bdAddr = bdAddr; 
        m_trailer = curTrailer;
        m_success = false;
    }
	//-----------------------------------------------------------
    @Override
    protected Void doInBackground(Void... cVoid) {
        try {
			HttpTPMResults cResults = new HttpTPMResults();        	
			// The returned inspection is kept even when the response code is non-zero, and
			// onPostExecute passes it either way.
			m_previousInspection = HttpTPMSend.requestPreviousVehicleInspection(cResults, m_driverId, m_bdAddr, m_trailer);
			if (cResults.getResponseCode()==0) {
				m_success = true;
			}
			} catch (Exception e) {
				SysLog.add(e, "RetrieveInspectionWorker");
			}
			return null;
    	}
	//-----------------------------------------------------------
	@Override
	protected void onPostExecute(Void cVoid ) {
		super.onPostExecute(cVoid);
		// With a null sink nobody is told of the outcome, though the request still ran.
		if (m_feedbackSink!=null) {
			m_feedbackSink.onFeedback(6, COM_PREV_INSP, m_success, m_previousInspection);
		}	
	}  
    //-----------------------------------------------------------

}
