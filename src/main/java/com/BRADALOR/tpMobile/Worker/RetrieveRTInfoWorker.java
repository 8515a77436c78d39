/*
 * Reads RT detail information for m_bdAddress in the background and passes it, with a success
 * flag, to the feedback sink under COM_RT_INFO.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.RT.RTInterface;
import com.BRADALOR.Lib.RT.RTDetInfo;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

public class RetrieveRTInfoWorker extends AsyncTask<String, Void, RTDetInfo>{
	//-----------------------------------------------------------
	public static final String COM_RT_INFO = "RT info";
    private iFeedbackSink m_feedback;
    private boolean m_success = false;
    private String m_bdAddress;
    
	//-----------------------------------------------------------
    public RetrieveRTInfoWorker(iFeedbackSink fbs, String bdAddress) {
        m_feedback = fbs;
	    m_bdAddress = bdAddress;
    }
	//-----------------------------------------------------------
    @Override
    protected RTDetInfo doInBackground(String... params) {
    	RTDetInfo cInfo = null; 
    	try {
    		// The sink is also handed to readRTInfo; success needs a non-null result whose hasInfo
    		// is true, and an exception leaves cInfo null and m_success false.
    		cInfo = RTInterface.readRTInfo(m_feedback, m_bdAddress);
    		if (cInfo != null) {
    			m_success = cInfo.hasInfo();
    		}
    	} catch (Exception e) {
    		SysLog.add(e, "RetrieveRTInfoWorker");
    	}
    	return cInfo;
    }
//	-----------------------------------------------------------
	@Override
    protected void onPostExecute(RTDetInfo cRes) {
    	super.onPostExecute(cRes);
    	m_feedback.onFeedback(6, COM_RT_INFO, m_success, cRes);
	}

}
