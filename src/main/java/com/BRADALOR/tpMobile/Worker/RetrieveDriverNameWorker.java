/*
 * Logs a driver in by sending a LOGIN ping carrying "did=" plus the driver ID, then, if the ping
 * succeeds, asks the server for the driver's name. The name or an error message is published as
 * progress to the screen. A RetrievedDriverName holding the name, response code and message is
 * built for the sink. onPostExecute reports m_flag, true only when the name request returned
 * response code 0, together with that result object.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;
import android.util.Log;

import com.BRADALOR.Common.Http.HttpTPMErrors;
import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Http.RetrievedDriverName;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

public class RetrieveDriverNameWorker extends AsyncTask<String, String, Void> {
    private iBaseFeedback m_feedback;
    private String m_driverID;
    private RetrievedDriverName m_result = null;
    /**
     * Stays false on a failed ping, a nonzero response code or an exception.
     */
    private boolean m_flag = false;
    public static final String DRIVER_NAME_RETRIEVE = "DRIVER_NAME_RETRIEVE";
    
    private final static String EMPTY = "";
	private final static int EXP_IDX = 0;
	private static final String LOG_TAG = "TP3_RetrieveDriverNameWorker";
    
    public RetrieveDriverNameWorker(iBaseFeedback feedback, String driverID) {
    	m_feedback = feedback;
        m_driverID = driverID;
        Log.v(LOG_TAG, "retrieve driver name worker start");
    }
    	
	@Override
	protected Void doInBackground(String... params) {

		HttpTPMResults results;
		String name, PID;
		int responseCode;
		try
		{
			PID = "did="+m_driverID;
			results = new HttpTPMResults(); 
			
			// The same results object is passed to both the ping and the name request.
			if (HttpTPMSend.sendPING(results, "LOGIN", PID, true, 0, true, true)) {
                name = HttpTPMSend.requestDriverName(results, m_driverID);
                // The name is published before the response code is checked; on failure a second
                // update follows with the error message.
                publishProgress(new String[] {name});
                responseCode = results.getResponseCode();
                m_result = new RetrievedDriverName(name, responseCode, HttpTPMErrors.errorMessage(responseCode));
         
	            if (m_result.getResponseCode() == 0) {
	                m_flag = true;
	            } else {
	                publishProgress(new String[] {m_result.getErrorMessage()});
	            }
	            
			} else {
				// On ping failure the name is empty and the message is built from the app's
				// ping-error string with the response code.
				responseCode = results.getResponseCode();
				m_result = new RetrievedDriverName(EMPTY, responseCode,
						TPMobileApp.getContext().getString(R.string.retrieve_driver_name_ping_error, responseCode));
			    publishProgress(new String[] {m_result.getErrorMessage()});
			}
        } catch (Exception ex) {
        	SysLog.add(ex,"RetrieveDriverNameWorker");
        }
		return null;
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		
		if ((m_feedback != null) && (values != null) && (values.length > 0)) {
			// Only the first value is shown, in the explanation slot of the screen.
			String exp = values[EXP_IDX];
            m_feedback.updateScreen(EMPTY, exp, EMPTY);
        }
    }

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// m_result is null if an exception occurred before it was assigned.
		m_feedback.onFeedback(6,DRIVER_NAME_RETRIEVE, m_flag, m_result);
	}
}
