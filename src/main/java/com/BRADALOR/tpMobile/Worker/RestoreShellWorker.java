/*
 * Restores the stored shell configuration: reads the lines saved under "ShellConfig", applies them
 * through TPMGlobals, then restores the fleet. Success requires a non-empty configuration and at
 * least one fleet entry afterwards. onPostExecute reports it with the results object, which also
 * carries the response code given to the constructor.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;
import com.BRADALOR.tpMobile.Shell.RestoreShellResults;

import java.util.Vector;

public class RestoreShellWorker extends AsyncTask<String, Void, Void> {
    private iBaseFeedback m_feedback;
    public static final String COM_RESTORE = "shell_restore";
    private RestoreShellResults m_results = null;

    public RestoreShellWorker(iBaseFeedback feedback, int responseCode) {
        m_feedback = feedback;
        m_results = new RestoreShellResults(responseCode);
    }

    @Override
    protected Void doInBackground(String... params) {
    	Vector<String> lines;
    	
    	try {
    		// Starts false so that an exception or an empty configuration is reported as a
    		// failure.
    		m_results.setSuccess(false);
    		
	    	lines = loadShellConfig();
	    	if ((lines != null) && (lines.size() > 0)) {
	    		TPMGlobals.applyConfiguration(lines);    	
	    		Fleet.getInstance().restore();
	    	
	    		// A fleet left empty after restore counts as failure even though the configuration
	    		// was applied.
	    		if (Fleet.getInstance().getCount() > 0) {
	    			m_results.setSuccess(true);
	    		}
	    	}
    	} catch (Exception ex) {
    		SysLog.add(ex,"RestoreShellWorker");
    	}

    	return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        m_feedback.onFeedback(6, COM_RESTORE, m_results.isSuccess(), m_results);
    }
    
    private Vector<String> loadShellConfig() {
        return (RecStoreUtils.readTextStorage("ShellConfig"));
    }
    
}
