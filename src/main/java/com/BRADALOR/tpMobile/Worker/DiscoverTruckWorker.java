/*
 * Runs a Bluetooth device discovery in the background, or in demo mode just waits five seconds.
 * First it asks TPMGlobals to pause Bluetooth for 1.5 times the wait limit. It then polls once a
 * second until Bluetooth is idle or the limit runs out, and only then sets the in-discovery flag
 * and calls BTDiscovery.discover with the feedback sink. onPostExecute reports m_success under
 * COM_DISCOVER_TRUCK, or true under COM_SCAN_TRUCK_DEMO in demo mode.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.AppDebug;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTDiscovery;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Vector;

public class DiscoverTruckWorker extends AsyncTask<Boolean, Void, Void> {
	public static final String COM_DISCOVER_TRUCK = "com.BRADALOR.tpMobile.Worker.discovertruck";
	public static final String COM_SCAN_TRUCK_DEMO = "com.BRADALOR.tpMobile.Worker.discovertruckdemo";
	
    private iFeedbackSink m_feedback;
    private boolean m_isDemo;
    private int m_maxWaitSeconds = 60;
    private boolean m_success = false;

    public DiscoverTruckWorker(iFeedbackSink feedback, int maxWaitSeconds) {
        this.m_feedback = feedback;
        this.m_isDemo = false;
        this.m_maxWaitSeconds = maxWaitSeconds;
        this.m_success = false;
    }

    @Override
    protected Void doInBackground(Boolean... params) {
        int retried;

    	// The first Boolean parameter selects demo mode; with no parameters the worker runs a real
    	// discovery.
    	if ((params != null) && (params.length > 0)) {
    		m_isDemo = params[0];
    	}
    	
    	if (!m_isDemo) {
	        try {
	        	// The pause length scales with the wait limit: with 60 seconds it is (int)(60 *
	        	// 1.5) = 90, longer than the idle-wait loop itself.
	        	TPMGlobals.pauseBluetooth(0, (int) (m_maxWaitSeconds * 1.5));
	            m_success = false;
	            retried = 0;
	            // Each failed idle check costs one retry and a one-second pause, so the loop gives
	            // up with m_success false after about m_maxWaitSeconds seconds.
	            while ((!m_success) && (retried < m_maxWaitSeconds)) {
	            	m_success = TPMGlobals.isBTIdle();
	            	if (!m_success) {
	            		retried++;
	            		GenUtils.pause(1000);
	            	}
	            }
	            if (m_success) {
		        	TPMGlobals.setInBTDiscovery(true);
		    		Vector<Object> vct = new Vector<Object>();
		    		Vector<String> d = BTDiscovery.discover(m_feedback);
		    		AppDebug.debugDiscovery(d);
	            }
	        } finally {
	        	// Runs even when discovery was skipped or threw, so the in-discovery flag is not
	        	// left set.
	        	TPMGlobals.setInBTDiscovery(false);
	        }
    	} else {
    		GenUtils.pause(5000);
    	}
    		
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (!m_isDemo) {
        	m_feedback.onFeedback(6,COM_DISCOVER_TRUCK, m_success, null);
        } else {
        	m_feedback.onFeedback(6, COM_SCAN_TRUCK_DEMO, true, null);
        }
    }

}
