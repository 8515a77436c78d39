/*
 * Rebuilds the driver's events log in the background and reports progress and the outcome to a
 * feedback sink. doInBackground disables and empties the log and its stores, then fills it with
 * demo data or with events extracted from the server's log messages, processing them all at once
 * at the end. Progress goes through publishProgress as four integers that onProgressUpdate turns
 * into a screen message. onPostExecute reports m_flag under COM_EVENTS.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;
import android.util.Log;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Http.MobileMessage;
import com.BRADALOR.Common.MEvents.EventsFactory;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.LogProperties;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Enumeration;
import java.util.Vector;

public class RetrieveEventsWorker extends AsyncTask<String, Integer, Void> {
	//-----------------------------------------------------------
	private static final String LOG_TAG = "TP3_RetrieveEventsWorker"; 
    public static final String COM_EVENTS = "COM_EVENTS";
    //-----------------------------------------------------------
    private String m_driverID;
    private int m_logDays;
    private iBaseFeedback m_feedbackSink;
    /**
     * Becomes true only when doInBackground reaches its end without an exception, after demo data
     * or after all messages were handled; it is the success value sent by onPostExecute.
     */
    private boolean m_flag = false;
    private EventsLog m_mevLog;
    /**
     * When true, events still stored for sending are reloaded into the emptied log before the
     * stores are cleared.
     */
    private boolean m_loadEventsToSend;

    //-----------------------------------------------------------
    public RetrieveEventsWorker(iBaseFeedback fbs, String details, int days, EventsLog evLog, boolean loadEventsToSend) {
    	Log.v(LOG_TAG, "RetrieveEventsWorker start");
        m_feedbackSink = fbs;
        m_driverID = details;
        m_logDays = days; 
        m_mevLog = evLog;
        m_loadEventsToSend = loadEventsToSend;
    }
	//-----------------------------------------------------------
    @Override
    protected Void doInBackground(String... a_args) {
    	try {
	        // The log stays disabled for the whole rebuild; the outer finally re-enables it on
	        // every path, including the early demo return and any exception.
	        m_mevLog.enabled(false);   			
			m_mevLog.removeAll();
			if (m_loadEventsToSend) {
				// keep the events still waiting to be sent
				EventsStorage.getInstance().loadAllEvents(m_mevLog, 1);
				EventsStorage.getInstance().clearStores(2);
			} else {
				EventsStorage.getInstance().clearStores(3);
			}
	        
			Log.v(LOG_TAG, "demo: " + TPMGlobals.isDemo());
	        if (TPMGlobals.isDemo()) {
	        	// generate demo data
	        	Log.v(LOG_TAG, "RetrieveEventsWorker demo");
	        	m_mevLog.genDemoData(m_driverID);
		        m_flag = true;
		        return null;
	        } else {
	        	// get real info.
	        	try {
	        	// events are processed once, after all of them were added
	        	m_mevLog.setProcessEventsOnAdd(false);
	        	// NOTE: if multiplyEvents, then events will be added to the log multiple times
	        	Log.v(LOG_TAG, "RetrieveEventsWorker not demo");
	        	
	        	HttpTPMResults cResults = new HttpTPMResults();
	        	Vector<MobileMessage> vListMessages = HttpTPMSend.requestLogs(cResults, m_driverID, m_logDays);			
				Enumeration<MobileMessage> eMessages = null;

	           	LogProperties mevLP = new LogProperties();
	           	
	          	// Sets how many times the whole message list is replayed into the log; after
	          	// boundInt with limits 1 and 100, a value of 3 adds every event three times.
	          	int maxi = TPMGlobals.getDebugMultiplyEvents(); // 1 means no multiplying
	          	maxi = GenUtils.boundInt(1, maxi, 100);
	          	for (int dummyi = 1; dummyi <= maxi; dummyi++) {
					eMessages = vListMessages.elements();
					int cLines = vListMessages.size();
					int cCrr = 0;

					while (eMessages.hasMoreElements()) {
						cCrr++;
						// Sends the four values onProgressUpdate expects, in this order; with 10
						// messages and cCrr 3 the screen shows 7 left to parse.
						publishProgress(maxi, dummyi, cLines, cCrr);
						Object o = eMessages.nextElement();
						// Null entries are logged with their position and skipped, so one bad
						// entry does not stop the rest.
						if (o == null || !(o instanceof MobileMessage)) {
							SysLog.add(SysLog.SL_PGS, cCrr + " BAD omm");
							continue;
						}
	
						MobileMessage omm = (MobileMessage)o;
	
						Vector<MobileEvent> vEvents = null;
	

						try {
							vEvents = EventsFactory.extractDriverEvents(omm, m_driverID, mevLP);
							
							// logs edited on web should not be changed later on
							if (mevLP.PropertiesSet && mevLP.IsEdited) {
								m_mevLog.setEditedOnWeb(true);
							}

							if (vEvents != null) {
								Enumeration<MobileEvent> eEvents = vEvents.elements();
								while (eEvents.hasMoreElements()) {
									// A failing event is logged and skipped, so the remaining
									// events of the same message are still added.
									try {
										MobileEvent e = eEvents.nextElement();
										m_mevLog.addEvent(e, true, false);
									} catch (Exception e) {
										SysLog.add(e, "RetrieveEventsWorker.evts");
									}
								}
							}
						} catch (Exception e) {
							SysLog.add(e + " " + omm.getMsgBody(), "RetrieveEventsWorker.add");
						}
						// potential memory issue / try memory clean-up from time to time
						try {
							// Checked only every fifth message, e.g. at cCrr 5, 10, 15, and a
							// collection is requested only when free heap is under 200000 bytes.
							if (cCrr % 5 == 0 && Runtime.getRuntime().freeMemory() < 200000) {
								System.gc();
							}
						} catch (Exception e) {
							SysLog.add(e, "RetrieveEventsWorker.gc");
						}
					}

	          	}
	        	} finally {
	    			// Runs even if the request or parsing throws, so events added so far are
	    			// processed and processing on add is restored before the outer catch logs the
	    			// error, leaving m_flag false.
	    			m_mevLog.processAllEvents();
	    			m_mevLog.setProcessEventsOnAdd(true); // return back to default
	        	}
	        } // else demo
	        m_flag = true;

    	} catch (Exception e) {
			SysLog.add(e, "RetrieveEventsWorker");
			Log.v(LOG_TAG, "RetrieveEventsWorker exception");
		} finally {
			m_mevLog.enabled(true);
		}
        return null;
    }

	@Override
    protected void onProgressUpdate(Integer... cIntCurrentProgress) {
		Log.v(LOG_TAG, "RetrieveEventsWorker update");
     	// parameters
     	if (cIntCurrentProgress.length!=4) {
     		return;
     	}
     	int maxi = cIntCurrentProgress[0]; // 1 means no multiplying
    	int dummyi = cIntCurrentProgress[1];
    	int cLines = cIntCurrentProgress[2];
    	int cCrr = cIntCurrentProgress[3];
    	
     	// get strings, show them
     	String cProgress = TPMobileApp.getContext().getString(R.string.retrieve_events_to_parse, (cLines - cCrr));
     	super.onProgressUpdate(cIntCurrentProgress);
     	// With replaying on, the message also shows the current pass, the pass count, the
     	// remaining messages and the number of events in the log.
     	if (maxi > 1) {
     		cProgress = TPMobileApp.getContext().getString(R.string.retrieve_events_parsing, dummyi, maxi,  (cLines - cCrr), m_mevLog.getCount());
     		
     	}
     	m_feedbackSink.updateScreen(cProgress, null, null);
    }
	//-----------------------------------------------------------
    @Override
    protected void onPostExecute(Void cVoid) {
    	super.onPostExecute(cVoid);
    	Log.v(LOG_TAG, "RetrieveEventsWorker post");
    	// No payload is passed; the caller learns only success through m_flag.
    	m_feedbackSink.onFeedback(6, COM_EVENTS, m_flag, null);
    }
}
