/*
 * Fetches module configuration lines for a driver, or for the phone when the driver ID is "0",
 * adjusts them for HOS permission, applies them globally and reports them. doInBackground fills a
 * Result; onPostExecute picks COM_MODULES_PHONE or COM_MODULES_DRIVER by the same ID test and
 * reports success as a zero response code.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;
import android.util.Log;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;

import java.util.Vector;

public class RetrieveModulesWorker extends AsyncTask<String, Void, RetrieveModulesWorker.Result> {
	//-----------------------------------------------------------
	private static final String LOG_TAG = "TP3_RetrieveModulesWorker"; 
    public static final String COM_MODULES_DRIVER = "drivermodules";
    public static final String COM_MODULES_PHONE = "phonemodules";
    //
    private boolean m_allowHOS = true; // passed as a param
    private String m_driverID;
    private iBaseFeedback m_feedback;
    /**
     * Driver ID that selects phone-level configuration; the constructor trims the ID, so " 0 "
     * also matches.
     */
    private static final String NO_DRIVER_ID = "0";
	//-----------------------------------------------------------
    public class Result {
    	public Vector<String> ModulesConfig = null;
    	/**
    	 * Stays -1 if the request throws before a code is read, which onPostExecute reports as
    	 * failure.
    	 */
    	public int ResponseCode = -1;
    }
//	-----------------------------------------------------------
    public RetrieveModulesWorker(iBaseFeedback fbs, String driverID, boolean allowHOS) {
        m_feedback = fbs;
        m_driverID = driverID.trim();
        m_allowHOS = allowHOS;
        Log.v(LOG_TAG, "init RetrieveModulesWorker");
    }
	//-----------------------------------------------------------
    @Override
	protected Result doInBackground(String... x) {
    	Result res = new Result(); 
	    try {
			HttpTPMResults cResults = new HttpTPMResults();
	    	
			res.ModulesConfig = HttpTPMSend.requestModules(cResults, m_driverID);
			res.ResponseCode = cResults.getResponseCode();
			
			verifyModules(res.ModulesConfig);

			// A null or empty list is never applied, even with response code 0.
			if (res.ResponseCode == 0 && res.ModulesConfig != null && res.ModulesConfig.size() > 0) {
				TPMGlobals.applyConfiguration(res.ModulesConfig);
				// Only the phone configuration is also written to the ShellConfig text store;
				// driver configuration is only passed to applyConfiguration.
				if (m_driverID.equals(NO_DRIVER_ID)) {
					// store the phone configuration
					RecStoreUtils.writeTextStorage("ShellConfig", res.ModulesConfig);
				}
			}
	    } catch (Exception e) {
	    	SysLog.add(e, LOG_TAG);
	    }
	    return res;
	}

//	-----------------------------------------------------------
	@Override
    protected void onPostExecute(Result cRes) {  
		if (m_driverID.equals(NO_DRIVER_ID)) {
			m_feedback.onFeedback(6,
					COM_MODULES_PHONE,
					((cRes.ResponseCode == 0) ? true : false),
					cRes);
		} else {
			m_feedback.onFeedback(6,
					COM_MODULES_DRIVER,
					((cRes.ResponseCode == 0) ? true : false),
					cRes);
		}
    }
//	-----------------------------------------------------------	
	// without HOS: add the keypad module and drop the first HOS module
	private void verifyModules(Vector<String> modulesConfig) {    	
		// With HOS allowed the list is left unchanged. Otherwise a fixed KEYPAD response line is
		// appended and the first line containing module=HOS is removed, e.g. [A, HOS1, HOS2]
		// becomes [A, HOS2, KEYPAD]; the appended line names KEYPAD, so it is never the one
		// removed.
		if (m_allowHOS) {
			return;
		}
		String cRSP = "RSP|1|13-0|0|2007-07-09 17:35:52|103|20|resp=0;module=KEYPAD";
		modulesConfig.addElement(cRSP);
		for (int i=0; i<modulesConfig.size(); i++) {
	    	String cTmp = modulesConfig.elementAt(i);
	    	if (cTmp.indexOf("module=HOS") >= 0) {
	    		modulesConfig.removeElementAt(i);
	    		break;
	    	}	    	
		}	    
	}
    
}
