/*
 * Before logout, tries to flush unsent events and pending geo tags to the server, then sends a
 * LOGOUT or LOGOUTFAILED ping depending on whether unsent events remain. Outside demo mode, it
 * starts a send on a separate thread. It then loops once a second for up to MAX_LOGOUT_WAIT_SECS,
 * starting a new send whenever none is running, publishing retry and elapsed-time messages, and
 * rereading both record counts. The send thread stores its results in m_lastSendResults, which
 * onPostExecute passes to the sink with a success flag that is always true.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.Http.EventsHttpUtils;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

public class LogoutClearanceWaitWorker extends AsyncTask<String, String, Void> {
	public static final String COM_LOGOUTCLEARED = "LogoutCleared";
	
    private iBaseFeedback m_feedback;
    private EventsLog m_mevLog;
    private int m_numOfRetries;
    private HttpTPMResults m_lastSendResults;

    /**
     * Upper bound, in seconds, on how long doInBackground waits for both storage counts to reach
     * zero.
     */
    private final int MAX_LOGOUT_WAIT_SECS = 60;

    public LogoutClearanceWaitWorker(iBaseFeedback feedback) {
        m_feedback = feedback;
        m_mevLog = TPMGlobals.getEventsLog();
        m_numOfRetries = 0;
        m_lastSendResults = null;
    }

    @Override
    protected Void doInBackground(String... params) {
    	int evCount, ggCount;
    	DTDateTime dtStart;
    	DTTimeSpan timeSpan;
    	
    	try
        {
	    	if (!TPMGlobals.isDemo()) {
	            m_numOfRetries = 0;
	
	            // record type 1: unsent events, record type 4: pending geo tags
	            evCount = EventsStorage.getInstance().getRecordsCount(1); 
	            ggCount = EventsStorage.getInstance().getRecordsCount(4);
	            // With nothing pending the wait loop is skipped and the logout ping is sent at
	            // once.
	            if ((evCount > 0) || (ggCount > 0)) {
	            	sendPendingEvents();
	            	
	            	dtStart = new DTDateTime();
	            	timeSpan = new DTTimeSpan();
	            	
	            	// Ends as soon as both counts are zero or the elapsed time reaches 60 seconds,
	            	// whichever comes first.
	            	while (((evCount > 0) || (ggCount > 0)) && (timeSpan.getTotalSeconds() < MAX_LOGOUT_WAIT_SECS)) {
	            		// A send already running is left alone; a new one starts only after the
	            		// previous one finishes, and each restart counts as a retry.
	            		if (!EventsHttpUtils.getInstance().isSending()) {
	            			this.publishProgress(TPMobileApp.getContext().getString(R.string.hos_logout_clearance_retrying));
	                        m_numOfRetries++;
	                        sendPendingEvents();
	            		}
	                    // Elapsed time is shown one-based, so the first pass displays 1 rather
	                    // than 0.
	                    this.publishProgress(TPMobileApp.getContext().getString(R.string.hos_logout_clearance_elapsed_time, timeSpan.getTotalSeconds()+1));
	                    GenUtils.pause(1000);
	                    evCount = EventsStorage.getInstance().getRecordsCount(1); 	            		
	                    ggCount = EventsStorage.getInstance().getRecordsCount(4);	                    
		                // Elapsed time is measured from dtStart, which is taken after the first
		                // send was started.
		                timeSpan = new DTTimeSpan(new DTDateTime(), dtStart);
	            	}
	            }

	            try {
		            // Only unsent events (type 1) decide the ping; leftover geo tags alone do not
		            // make it LOGOUTFAILED.
		            if (EventsStorage.getInstance().getRecordsCount(1) <= 0) {
		                HttpTPMSend.backgroundCustomPING("LOGOUT", "", m_mevLog, 0); 
		            } else {
		            	HttpTPMSend.backgroundCustomPING("LOGOUTFAILED", "", m_mevLog, 0);
		            }
	            }catch(Exception e) {
	            	SysLog.add(e, "Logout");
	            }
	    	}
        } catch (Exception ex) {
        	SysLog.add(ex,"LogoutClearanceWaitWorker");
        }
        return null;
    }
    
    private void sendPendingEvents() {
    	try {
	    	if (!EventsHttpUtils.getInstance().isSending()) {
				// The send runs on its own thread, so this method returns immediately. The caller
				// tracks progress only by polling isSending and the record counts.
				new Thread(new Runnable() {
				    @Override
				    public void run() {
				    	HttpTPMResults results = new HttpTPMResults();
				    	
				    	EventsHttpUtils.getInstance().sendPendingEvents(results, 0);
				    	// Written from the send thread and read later on the UI thread; it holds
				    	// the results of whichever send finished last, or null if none did.
				    	m_lastSendResults = results;
				    }
				}).start();
			}
	    } catch(Exception ex) {
	    	SysLog.add(ex, "HOS.sendPendingEvents");
	    }
	}

    /**
     * Counts only sends restarted inside the wait loop, not the initial send.
     */
    public int getNumOfRetries() {
        return (m_numOfRetries);
    }

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if ((values != null) && (values.length > 0)) {
			String exp = values[0];
            m_feedback.updateScreen(exp, "", "");
        }
	}
    
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        m_feedback.onFeedback(6, COM_LOGOUTCLEARED, true, m_lastSendResults);
    }
}
