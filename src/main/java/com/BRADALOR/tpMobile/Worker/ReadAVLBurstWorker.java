/*
 * Reads an AVL burst from the device at the given Bluetooth address. If any samples were read, it
 * copies the burst's address and sampling rate onto the shared queue from TPMGlobals and appends
 * the burst. No result is delivered, since there is no onPostExecute, and exceptions are only
 * logged.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.RT.RTInterface;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.AVLQueue;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;

public class ReadAVLBurstWorker extends AsyncTask<String, Void, Void> {
	private String m_bdAddress;    	
  	private iBaseFeedback m_feedback;
		
    public ReadAVLBurstWorker(iBaseFeedback feedbackSink, String bdAddress) {
        super();
        m_feedback = feedbackSink;
        m_bdAddress = bdAddress;        
    }

    @Override
    protected Void doInBackground(String... params) {
    	try {
	    	AVLQueue avl;
	
			AVLBurst burst = RTInterface.retrieveAVLBurst(m_feedback, m_bdAddress);
			if ((burst != null) && (burst.getTotalRead() > 0)) {
				avl = TPMGlobals.getAVLQueue();
				// Each non-empty burst overwrites the queue's address and sampling rate before it
				// is appended.
				avl.setBdAddr(burst.getBdAddr());
				avl.setSamplingRate(burst.getSamplingRate());
				avl.appendAVLBurst(burst);
			}		
    	} catch (Exception ex) {
    		SysLog.add(ex, "ReadAVLBurstWorker");
    	}
		return null;
    }
}
