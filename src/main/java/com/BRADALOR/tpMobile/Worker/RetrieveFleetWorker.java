/*
 * Downloads the driver's fleet of tractors in the background and, on a zero response code,
 * replaces and saves the stored fleet, then reports success under COM_FLEET from the UI thread.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Vector;

public class RetrieveFleetWorker extends AsyncTask<String, Void, Void> { //params..progress..result
	//-----------------------------------------------------------
    public static final String COM_FLEET = "fleet";   
    private String m_driverID;
    private boolean m_success = false;
    private iFeedbackSink m_feedback;
    
	//-----------------------------------------------------------
    public RetrieveFleetWorker(iFeedbackSink fbs, String details) {
        m_feedback = fbs;
        m_driverID = details;
    }
	//-----------------------------------------------------------
	@Override
	protected Void doInBackground(String... x) {
	    try {
			HttpTPMResults cResults = new HttpTPMResults();
			Vector<Tractor> fleetNew = HttpTPMSend.requestFleet(cResults, m_driverID);			
			// Any other response code leaves the stored fleet, the RT address and the dirty flag
			// untouched and m_success false.
			if (cResults.getResponseCode()==0) {
				Fleet.getInstance().clear();
				Fleet.getInstance().add(fleetNew);
				// Sets the linked RT address to its current value before the globals are marked
				// dirty and the fleet is saved.
				TPMGlobals.getLinkedRT().setRTAddress(TPMGlobals.getLinkedRT().getRTAddress());
				TPMGlobals.setDirty(true);
				Fleet.getInstance().save(); 
				m_success = true;
			}
	    } catch (Exception e) {
	    	SysLog.add(e, "RetrieveFleetWorker");
	    }
	    return null;
	}

	//	-----------------------------------------------------------
	@Override
    protected void onPostExecute(Void cVoid) {   
    	// No payload is passed; the new fleet is held by the Fleet singleton.
    	m_feedback.onFeedback(6, COM_FLEET, m_success, null);
    }
}
