/*
 * Runs the device's background network loop: each cycle reports that the thread is alive, then
 * works through the network steps. When error throttling allows, it sends a PING, pending events,
 * AVL data, one AP data file and a fleet refresh, in that order, and the chain stops at the first
 * step that returns an error. Geo tags, memory maintenance, URL/UDP rotation and syslog upload
 * follow, and the cycle ends with a pause of up to seven seconds. The steps share
 * m_sendErrorsCount and a set of last-done timestamps. stopRunning ends the loop, and
 * sendPendingDataASAP makes every send due and cuts the pause short.
 */
package com.BRADALOR.Common.Run;

import com.BRADALOR.Common.Http.HttpAVLStorage;
import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.MEvents.Http.EventsHttpUtils;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.SysLogUtils;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.Http.HttpPointsCollector;
import com.BRADALOR.Lib.Http.HttpSend;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.RT.APDataFile;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.RT.AVLDataStorage;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Vector;

/**
 * Implements iFeedbackSink so it can hand itself to HttpPointsCollector in handleAPSend and pass
 * the collector's progress messages on to its own owner.
 */
public class NetDispatchThread extends Thread implements iFeedbackSink
{
	// private const
	private static final int SENDRESULT_ERROR = 1;
	private static final int SENDRESULT_IDLE = 2;
	private static final int SENDRESULT_SUCCESS = 0;

	// private static fields

	private static int DTSTEP_PRE = 1;
	private static int NTDTSTEP_SENDEVENTS = 2;
	private static int NTDTSTEP_SENDPING = 3;
	private static int NTDTSTEP_SEND_AVL = 5;
	private static int NTDTSTEP_GEO_TAGS = 6;
	private static int NTDTSTEP_SEND_AP = 7;
	private static int NTDTSTEP_GET_FLEET = 8;
	private static int NTDTSTEP_SEND_TIMESTAMP = 9;
	private static int NTDTSTEP_GC_COLLECT = 10;
	private static int NTDTSTEP_URL_SWITCH = 11;
	private static int NTDTSTEP_SEND_SYSLOG = 12;
	private static int DTSTEP_SLEEP = 48;
	private static int DTSTEP_PAST = 49;
	public static String COM_NET_DISPATCH_ALIVE = "Net DispatchThread alive";

	// private non-static fields

	private volatile boolean m_canRun = false;
	
	// for throttling network errors retries

	private DTDateTime m_lastSendAttempt = null;
	
	private DTDateTime m_lastAPSendAttempt = null;
	
	/**
	 * Set by sendPendingDataASAP on another thread to end the inter-cycle pause early, and cleared
	 * after every pause.
	 */
	private volatile boolean  m_connectionRequested = false;
	
	/**
	 * A null or one-day-old value makes the matching step due on its next check.
	 */
	private DTDateTime m_lastEventsSend = null;
	private DTDateTime m_lastMemoryMaintenance = null;
	private DTDateTime m_lastURLSwitch = null;
	private DTDateTime m_lastUDPSwitch = null;

	private final int CYCLE_PAUSE_SECS = 7;

	/**
	 * AVL, PING and the shared HTTP timestamp are backdated one day, so the first cycle finds them
	 * due. URL/UDP switching, memory maintenance and the fleet request start timing from now, so
	 * each waits a full interval first.
	 */
	public NetDispatchThread(iFeedbackSink feedbackSink)
	{
		super();
		m_threadID = TPMGlobals.nextNetDispatchThreadID();
		m_canRun = false;
		m_feedbackSink = feedbackSink;
		m_sendErrorsCount=0;
		m_sendAPErrorsCount=0;
		
		DTDateTime dt = DTDateTime.now();
		
		m_lastURLSwitch = dt;
		m_lastUDPSwitch = dt;
		m_lastMemoryMaintenance = dt;
		m_lastAVLSend = dt.getDateOffsetByDays(-1);
		
		HttpSend.setLastHttpTimestamp(dt.getDateOffsetByDays(-1));
		m_lastPING = dt.getDateOffsetByDays(-1);
		
		m_lastFleetRequest = dt;
	
		m_canRun = false;
	}			

	/**
	 * sendFeedback reads m_feedbackSink on every call, so a new sink takes effect from the next
	 * message.
	 */
	public void setFeedbackListener(iFeedbackSink feedbackSink)
	{
		m_feedbackSink=null;
		m_feedbackSink = feedbackSink;
	}

	/**
	 * Exceptions from a cycle are logged and swallowed, so the loop runs until stopRunning clears
	 * m_canRun.
	 */
	public void run()
	{
		// tight loop, runs until stopRunning() is called
		m_canRun = true;
		m_sendErrorsCount=0;
		m_sendAPErrorsCount=0;
		SysLog.add("Net Disp."+ "thread " + m_threadID + " START");

		// The delay tables are read from Config when the thread starts, replacing the built-in
		// defaults.
		initializeThrottling();
		
		// prepare data for sending out
		EventsHttpUtils.getInstance().resetSending();

		while (m_canRun)
		{			
			try
			{
				performOneNetCycle();
			} catch (Exception x)
			{
				SysLog.add(x, "performOneNetCycle");
			}			
		} 
		SysLog.add("Net Disp."+ "thread " + m_threadID + " END");
	}

	public void stopRunning()
	{		
		m_canRun = false;
	}

	private void performOneNetCycle()
	{		
		int sendResult = SENDRESULT_IDLE;

		TPMGlobals.incNetDispatchThreadCycle();
		TPMGlobals.setNetDispatchThreadStep(DTSTEP_PRE);

		try
		{
			sendFeedback(6, COM_NET_DISPATCH_ALIVE);
			TPMGlobals.setNetDispatchAliveTimestamp(new DTDateTime());
		} catch (Exception e)
		{
			SysLog.add(e, "DT.run.alive");
		}

		try
		{
			// When throttled, all network sends are skipped for this cycle, but geo tags,
			// maintenance, URL switching and syslog still run below.
			boolean canUseNetwork = canSend();
			if (canUseNetwork)
			{
				// Recording the attempt here means a failure in any following step is throttled
				// from this moment.
				m_lastSendAttempt = new DTDateTime();
				// PING?
				if (m_canRun)
				{
					TPMGlobals.setNetDispatchThreadStep(NTDTSTEP_SENDPING);
					sendResult = processSendResult(checkHandlePING());
				}

				// Each step checks only the last result, so once any step returns ERROR every
				// later send in this cycle is skipped.
				if (m_canRun && (sendResult != SENDRESULT_ERROR))
				{
					TPMGlobals.setNetDispatchThreadStep(NTDTSTEP_SENDEVENTS);
					sendResult = processSendResult(checkHandleEventsSend());
				}

				// AVL?
				if (m_canRun && (sendResult != SENDRESULT_ERROR))
				{
					TPMGlobals.setNetDispatchThreadStep(NTDTSTEP_SEND_AVL);
					sendResult = processSendResult(checkHandleAVLSend());
				}

				// AP data?
				if (m_canRun && (sendResult != SENDRESULT_ERROR)
						&& (TPMGlobals.getBtDispatchThreadStep() != BtDispatchThread.BTDTSTEP_GET_AP))
				{
					boolean canUseNetworkForAP = canSendAP();
					if (canUseNetworkForAP)
					{
						TPMGlobals.setNetDispatchThreadStep(NTDTSTEP_SEND_AP);
						sendResult = processSendAPResult(handleAPSend());
					}
				}

				// Fleet request?
				if (m_canRun && (sendResult != SENDRESULT_ERROR))
				{
					TPMGlobals.setNetDispatchThreadStep(NTDTSTEP_GET_FLEET);
					sendResult = processSendResult(checkHandleFleetRequest(TPMGlobals
							.getNetDispatchThreadCycle()));
				}
			}

			// Geo tags run even when sending is throttled, and their result is not counted as an
			// error.
			if (m_canRun)
			{
				TPMGlobals.setNetDispatchThreadStep(NTDTSTEP_GEO_TAGS);
				checkHandleGeoTags();
			}

			// maintenance
			if (m_canRun)
			{
				TPMGlobals.setNetDispatchThreadStep(NTDTSTEP_GC_COLLECT);
				checkMemoryMaintenance();
			}

			if (m_canRun)
			{
				TPMGlobals.setNetDispatchThreadStep(NTDTSTEP_URL_SWITCH);
				checkSwitchURL();
			}

			if (m_canRun)
			{
				TPMGlobals.setNetDispatchThreadStep(NTDTSTEP_SEND_SYSLOG);
				checkSendSyslog();
			}
		} catch (Exception e)
		{
			SysLog.add(e, "DT.run.body");
		}

		TPMGlobals.setNetDispatchThreadStep(DTSTEP_SLEEP);
				
		int sleepSeconds = CYCLE_PAUSE_SECS;

		// Pauses in one-second steps so a stop or a connection request is noticed quickly: a
		// request 3 seconds in starts the next cycle after about 3 to 4 seconds instead of 7.
		while (m_canRun && !m_connectionRequested && (sleepSeconds-->0))
		{			
			GenUtils.pause(1000);
		}

		// Cleared after the pause so the following cycle sleeps its full time.
		m_connectionRequested = false;
		TPMGlobals.setNetDispatchThreadStep(DTSTEP_PAST);

		String feedbackMessage = "NetCycle " + TPMGlobals.getNetDispatchThreadCycle();

		// The cycle feedback carries the error count only when it is nonzero, e.g. "NetCycle 42
		// e=2".
		if (m_sendErrorsCount>0)
		{
			feedbackMessage += (" e="+m_sendErrorsCount);
		}
		
		sendFeedback(1, feedbackMessage);		
	}

	/**
	 * Backdates events, AVL and AP by one day, clears both throttles and ends the current pause.
	 * PING and fleet timing are left unchanged.
	 */
	public void sendPendingDataASAP()
	{
		// set resend time for everything = -1 day (i.e. in the past)

		DTDateTime dt = DTDateTime.  now().getDateOffsetByDays(-1); 
		
		m_lastEventsSend = dt;
		
		m_lastAVLSend = dt;
		
		m_lastAPSendAttempt = dt;
		
		// reset errors count to allow quick resend
		m_sendErrorsCount = 0;
		m_sendAPErrorsCount =0;
		m_connectionRequested = true;
	}

	/**
	 * Seconds to wait, indexed by error count minus one, with the last entry covering higher
	 * counts: 1 error waits 20 s, 5 errors wait 60 s.
	 */
	private int[] m_throttlingDelays = new int[] {20,20,20,60};
	
	/**
	 * Indexed by the AP error count itself, so the first AP error already uses the second entry: 1
	 * error waits 60 s, and 3 or more wait 600 s.
	 */
	private int[] m_apThrottlingDelays = new int[] {30,60,120,600};
	
	
	private int processSendResult(int sendResult)
	{		
		switch (sendResult)
		{
		case SENDRESULT_SUCCESS:
			m_sendErrorsCount = 0; break;
		case SENDRESULT_ERROR: m_sendErrorsCount++; break;
		default:
			break;
		}		
		return sendResult;		
	}
	
	// cannot access with errors > 0 until delay is up
	private boolean canSend()
	{
		boolean ret = true;
		if (m_sendErrorsCount > 0)
		{
			DTDateTime now = new DTDateTime();
			if (m_lastSendAttempt == null) m_lastSendAttempt = now.getDateOffsetByDays(-1);			
			DTTimeSpan ts = new DTTimeSpan(now, m_lastSendAttempt);
			int delay = getThrottlingDelay(m_sendErrorsCount);
			ret = (ts.getTotalSeconds() >= delay);
		}
		return ret;
	}
	
	/**
	 * Returns 0, meaning no wait, when there are no errors or when the configured table came out
	 * empty.
	 */
	private int getThrottlingDelay(int errorsCount)
	{
		int i=0;
		if ((errorsCount>0) && (m_throttlingDelays!=null) && (m_throttlingDelays.length!=0))
		{
			i=0;
			int index= errorsCount-1;
			try
			{
				i= ((index>=m_throttlingDelays.length) ? m_throttlingDelays[m_throttlingDelays.length-1] : m_throttlingDelays[index]);
			}
			catch(Exception e)
			{
				SysLog.add(e, "getThrottlingDelay");
			}
		}
		return i;
	}	
	
	private void initializeThrottling()
	{
		initializeThrottling(Config.getInstance().Shell.getNetworkErrorsDelays());
		initializeAPThrottling(Config.getInstance().Shell.getNetworkAPCommErrorsDelays());
	}
	
	
	/**
	 * Parses a comma-separated list and drops entries that are negative or not numbers (toInt
	 * falls back to -1): "10,abc,30" gives {10,30}.
	 */
	private void initializeThrottling(String configString)
	{
		String[] tokens = StrUtils.split(configString, ',');
		int value; Vector<Integer> ints = new Vector<Integer>(tokens.length); int i;
		for (i=0; i<tokens.length; i++)
		{
			value = StrUtils.toInt(tokens[i], -1);
			if (value>=0)
			{
				ints.addElement(value);
			}
		}		
		m_throttlingDelays = new int[ints.size()];
		for (i=0; i<ints.size(); i++)
		{
			m_throttlingDelays[i] = ints.elementAt(i);
		}
	}
	
	/**
	 * An AP failure also raises the general error count, so it throttles every send; an AP success
	 * clears both counts.
	 */
	private int processSendAPResult(int sendResult)
	{		
		switch (sendResult)
		{
		case SENDRESULT_SUCCESS:
			m_sendErrorsCount = 0;
			m_sendAPErrorsCount=0;
			break;
		case SENDRESULT_ERROR:
			m_sendErrorsCount++;
			m_sendAPErrorsCount++;
		    break;
		default:
			
			break;
		}		
		return sendResult;		
	}	
	
	
	/**
	 * Same parsing as the general table; an empty result makes getAPThrottlingDelay fall back to
	 * 30 s.
	 */
	private void initializeAPThrottling(String configString)
	{
		String[] tokens = StrUtils.split(configString, ',');
		int value; Vector<Integer> ints = new Vector<Integer>(tokens.length); int i;
		for (i=0; i<tokens.length; i++)
		{
			value = StrUtils.toInt(tokens[i], -1);
			if (value>=0)
			{
				ints.addElement(value);
			}
		}		
		m_apThrottlingDelays = new int[ints.size()];
		for (i=0; i<ints.size(); i++)
		{
			m_apThrottlingDelays[i] = ints.elementAt(i);
		}
	}
	
	private boolean canSendAP()
	{
		boolean ret = true;
		if (m_sendAPErrorsCount > 0)
		{
			DTDateTime now = new DTDateTime();
			if (m_lastAPSendAttempt == null) m_lastAPSendAttempt = now.getDateOffsetByDays(-1);			
			DTTimeSpan ts = new DTTimeSpan(now, m_lastAPSendAttempt);
			int delay = getAPThrottlingDelay(m_sendAPErrorsCount); // mind starting value :) 1
			ret = (ts.getTotalSeconds() >= delay);
		}
		return ret;
	}		
	
	/**
	 * With the table {30,60,120,600}: count 1 gives 60, count 2 gives 120, and count 3 or more
	 * gives 600. An empty or null table gives 30.
	 */
	private int getAPThrottlingDelay(int errorsCount)
	{
		int i= 30;
		if ((m_apThrottlingDelays!=null) && (m_apThrottlingDelays.length!=0))
		{
			i=30;
			int index=  errorsCount; // mind starting value :) 1
			try
			{
				i= ((index>=m_apThrottlingDelays.length) ? m_apThrottlingDelays[m_apThrottlingDelays.length-1] : m_apThrottlingDelays[index]);
			}
			catch(Exception e)
			{
				SysLog.add(e, "getAPThrottlingDelay");
			}
		}
		return i;
	}
 
	
	private iFeedbackSink   m_feedbackSink=null;

	private int m_sendErrorsCount;
	private int m_sendAPErrorsCount;
	private int    m_threadID;		

	private DTDateTime m_lastAVLSend;
	private DTDateTime m_lastPING;
	private DTDateTime m_lastFleetRequest;	
	
	/**
	 * Every message goes out with success=true and no object; a null sink is skipped, and sink
	 * exceptions are logged so feedback cannot break a cycle.
	 */
	private void  sendFeedback(int type, String message)
	{
		if (m_feedbackSink!= null)
		{
			try
			{
				m_feedbackSink.onFeedback(type, message,true, null);
			}
			catch (Exception e)
			{
				SysLog.add(e, "NDT.sendFeedback");
			}
		}
	}

	/**
	 * Receives progress messages from HttpPointsCollector and relays the non-null ones to this
	 * thread's own sink; it always returns 0.
	 */
	public int  onFeedback(int type, String message, boolean success, Object ob)
	{   
		int ret = 0;

		if (message!=null)
		{
			sendFeedback(type, message);
		}
		return ret;
	}	
	

	private static void logMessage(String message)
	{
		SysLog.add(message);
	}

	/**
	 * Log lines take the form "message: value".
	 */
	private static void logMessage(String message, int value)
	{
		logMessage(message + ": " + value);
	}

	private static void logMessage(String message, String value)
	{
		logMessage(message + ": " + value);
	}

	/**
	 * A PING is due when the periodic interval (minutes) has run out since the last PING, or the
	 * inactivity interval (seconds) has run out since the last HTTP traffic. secsToPeriodicPING
	 * starts at 1, so a periodic interval of 0 or less never triggers a PING.
	 */
	private int checkHandlePING()
	{
		int sendResult = SENDRESULT_IDLE;	
		int secsToPeriodicPING = 1;
		
		try
		{ 
			int periodicInterval = Config.getInstance().Shell.getPeriodicPingIntervalMin();
			if (periodicInterval>0)
			{
				secsToPeriodicPING = DTUtils.getSecondsLeft(m_lastPING, periodicInterval*60);
			}		
			
			int secsToInactivityPING = DTUtils.getSecondsLeft(HttpSend.getLastHttpTimestamp(), Config.getInstance().Shell.getInactivityPingIntervalSec());
					
			if ((m_canRun) && ((secsToPeriodicPING<0) || (secsToInactivityPING<0)))
			{
				// m_lastPING advances only on success, so a failed PING stays due for the next
				// allowed cycle.
				if (handlePING(false)){
					sendResult=SENDRESULT_SUCCESS;
					m_lastPING = new DTDateTime();
				}
				else sendResult = SENDRESULT_ERROR;
			}
		}
		catch(Exception e) {
			SysLog.add(e, "checkHandlePING");
		}
		
		return sendResult;
	}
	
	private boolean handlePING(boolean expectReply)
	{
		boolean success  = false;
		try
		{
			sendFeedback(4, "Sending PING");
			// Any exception from sendPING leaves success false, which the caller counts as an
			// error.
			success = HttpTPMSend.sendPING(null, "IDLE", null, expectReply,0xFFFF, true,true);
		}
		catch(Exception e)
		{
			SysLog.add(e, "handlePING()");
		}
		return success;
	}	
	
	/**
	 * The interval comes from the HOS config. The timestamp moves only on SUCCESS, so an empty
	 * store (IDLE) leaves the send due and it is re-checked every cycle.
	 */
	private int checkHandleEventsSend()
	{
		int sendResult = SENDRESULT_IDLE;
		try
		{
			if (m_lastEventsSend==null)
				m_lastEventsSend = new DTDateTime().getDateOffsetByDays(-1);
			{
				int itv = Config.getInstance().HOS.getEventsSendInterval();				
				int secsToSend = DTUtils.getSecondsLeft(m_lastEventsSend, itv);			
				if (secsToSend<=0)
				{
					sendResult = handleEventsSend();
					if (sendResult == SENDRESULT_SUCCESS)
						m_lastEventsSend = new DTDateTime();
				}
			}
		}
		catch (Exception e)
		{ 
			SysLog.add(e,"checkHandleEventsSend");
		}
		return sendResult;
	}
		
	/**
	 * Returns IDLE when EventsStorage reports no records for argument 1, SUCCESS when
	 * sendPendingEvents reports more than zero sent, and ERROR otherwise.
	 */
	private int handleEventsSend()
	{
		int sendResult = SENDRESULT_IDLE; 
		try
		{
			if (EventsStorage.getInstance().getRecordsCount(1)>0)
			{
				HttpTPMResults results = new HttpTPMResults();
				int cnt = EventsHttpUtils.getInstance().sendPendingEvents(results, 0xFFFF);
				if (cnt>0)
				{
					sendFeedback(4, "Events sent");
					sendResult = SENDRESULT_SUCCESS;
				}
				else 
					sendResult = SENDRESULT_ERROR;
			}
		}
		catch (Exception e)
		{ 
			SysLog.add(e,"handleEventsSend()");
		}
		return sendResult;
	}
	
	
	private int checkHandleAVLSend()
	{				
		int sendResult = SENDRESULT_IDLE; 

		try
		{					
			// A negative interval disables AVL sending, and 0 sends on every cycle that reaches
			// this step.
			int sendAVLInterval = Config.getInstance().RealTime.getAVLSendInterval();
			if (sendAVLInterval>=0)
			{															
				int i = (sendAVLInterval==0) ? 0 : DTUtils.getSecondsLeft(m_lastAVLSend, sendAVLInterval);
				if ((m_canRun) && (i<=0))
				{
					sendResult = handleAVLSend();
					if (sendResult == SENDRESULT_SUCCESS)
						m_lastAVLSend = new DTDateTime();				
				}
			}
		}
		catch (Exception e)
		{
			SysLog.add(e,"checkHandleAVLSend");
		}
		
		return sendResult;
	}	
	
	private int handleAVLSend()
	{
		int sendResult = SENDRESULT_IDLE; 
		
		if (AVLDataStorage.getCount()>0) {

			sendFeedback(4, "Sending AVL data");
			
			HttpTPMResults results = new HttpTPMResults();
			if (HttpAVLStorage.uploadAVLStorage(results,TPMGlobals.isDemo()))
			{
				sendResult = SENDRESULT_SUCCESS;
				sendFeedback(1, "AVL data sent");
			}
			else {
				sendResult = SENDRESULT_ERROR; 		
			}
		}		
	
		// Dirty AVL storage is saved whether or not an upload happened or succeeded.
		if (AVLDataStorage.isDirty())
			AVLDataStorage.save();
		return sendResult;
	}
	
	/**
	 * Uploads at most one file per cycle, the first one listed. On success it is counted and
	 * deleted; on failure it stays for a later retry. An exception gives IDLE, so the counters are
	 * not touched.
	 */
	private int handleAPSend()
	{
		int sendResult = SENDRESULT_IDLE; 

		try
		{
			Vector<String> fileNames = APDataStorage.listFiles();
			
			if (fileNames!=null)
			{
				if (fileNames.size()>0)
				{
					String fileName = fileNames.firstElement();
					
					APDataFile file = APDataStorage.get(fileName);
					if (file!=null)
					{
						// Set before posting, so the AP throttle measures from this attempt.
						m_lastAPSendAttempt = DTDateTime.now();						
							
						sendFeedback(4, "Sending "+fileName);
						
						long bsID = BTConfig.getPhoneID();
						
						HttpPointsCollector pc = new HttpPointsCollector(this);
						
						int postResult = pc.postData(fileName, file.getData(), bsID, TPMGlobals.getNetworkConditionsProvider());
						
						if (postResult==0)
						{
							sendResult = SENDRESULT_SUCCESS;
							APDataStorage.incSentFilesCount(fileName);
							APDataStorage.del(file.getFileName());
							sendFeedback(4, "Sent "+fileName);
							
						}
						else 
						{
							sendResult = SENDRESULT_ERROR;
							sendFeedback(3, "AP send error: "+ postResult);
						}
						
					}
				}
			}
		}
		catch(Exception ex) 
		{ 
			SysLog.add(ex, "handleAPSend");
			sendFeedback(3, "Send error: "+ ex.getMessage());
		}		
		return sendResult;
	}
	
	/**
	 * Checked only on cycles whose counter is a multiple of 20. The timestamp moves before the
	 * request, so a failed refresh waits a full interval before retrying.
	 */
	private int    checkHandleFleetRequest(long cycleCounter)
	{ 
		int sendResult = SENDRESULT_IDLE; 
		
		int interval = Config.getInstance().Shell.getFleetRefreshInterval();
		if (interval>0) {
			// only check every 20th cycle
			if ((cycleCounter % 20)==0)
			{
				DTTimeSpan ts = new DTTimeSpan(m_lastFleetRequest);
				if (ts.getTotalMinutes()>=interval){
					
					// time out
					try {
						
						sendFeedback(4, "Refreshing company fleet"); 
						m_lastFleetRequest = new DTDateTime();
							
						HttpTPMResults results = new HttpTPMResults();
						Vector<Tractor> vehicles = HttpTPMSend.requestFleet(results,"0");
						
						// The fleet is replaced only when the response code is 0 and at least one
						// vehicle came back; after that, the linked RT is given its current
						// address again.
						if ((results.getResponseCode()==0) && (vehicles!=null)&& (vehicles.size()>0)){
							sendResult = SENDRESULT_SUCCESS;
							Fleet.getInstance().clear();
							Fleet.getInstance().add(vehicles);
							TPMGlobals.getLinkedRT().setRTAddress(TPMGlobals.getLinkedRT().getRTAddress());								
						}
						else sendResult = SENDRESULT_ERROR;
						
					} catch (Exception e) { SysLog.add(e, "checkHandleFleetRequest"); }
				} 
			} 
		}		
		return sendResult;		
	}			
	
	
	/**
	 * The success or error result is returned, but performOneNetCycle ignores it.
	 */
	private int checkHandleGeoTags(){ 
		int sendResult = SENDRESULT_IDLE;
		try
		{
			HttpTPMResults results = new HttpTPMResults();
			EventsHttpUtils.getInstance().processGeoTagEvents(results);
			
			if (results.getResponseCode() == 0) 
			{
				sendResult = SENDRESULT_SUCCESS; 
			}
			else {
				sendResult = SENDRESULT_ERROR;
			}
		}
		catch(Exception e) 
		{
			SysLog.add(e, "checkHandleGeoTags");
		}
		return sendResult;
	}
	
	/**
	 * Intervals are in minutes, and only values above 1 enable rotation. The send URL and the UDP
	 * URL rotate on independent timers, and an exception restarts its timer, so a failing rotation
	 * is retried one interval later rather than every cycle.
	 */
	private void    checkSwitchURL()
	{ 		
		try {
			int interval = Config.getInstance().Shell.getURLSwitchInterval();
			if (interval>1)
			{  
				if (m_lastURLSwitch==null)
				{
					m_lastURLSwitch = new DTDateTime();
				}
				else
				{
					DTTimeSpan  ts = new DTTimeSpan(m_lastURLSwitch);
					if (ts.getTotalMinutes()>interval)
					{
						HttpSettings.useNextSendURL();
						m_lastURLSwitch = new DTDateTime();
					}
				}
			} 

		} catch (Exception e1) { SysLog.add(e1, "checkSwitchURL"); m_lastURLSwitch = new DTDateTime(); }
		
		try {
			
			int interval = Config.getInstance().Shell.getUDPSwitchInterval();
			if (interval>1)
			{  
				if (m_lastUDPSwitch==null)
				{
					m_lastUDPSwitch = new DTDateTime();
				}
				else
				{
					DTTimeSpan  ts = new DTTimeSpan(m_lastUDPSwitch);
					if (ts.getTotalMinutes()>interval)
					{
						HttpSettings.useNextUdpUrl();
						m_lastUDPSwitch = new DTDateTime();
					}
				}
			} 
		} catch (Exception e1) { SysLog.add(e1, "checkSwitchURL"); m_lastUDPSwitch = new DTDateTime(); }
	} 			

	/**
	 * Runs System.gc() once per configured number of minutes; an exception also restarts the
	 * timer.
	 */
	private void   checkMemoryMaintenance()
	{
		try
		{
			int interval = Config.getInstance().Shell.getMemoryMaintenance();
			if (interval>0)
			{
				if (m_lastMemoryMaintenance==null)
				{
					m_lastMemoryMaintenance = new DTDateTime();
				}
				else
				{
					DTTimeSpan  ts = new DTTimeSpan(m_lastMemoryMaintenance);
					if (ts.getTotalMinutes()>interval)
					{
						m_lastMemoryMaintenance = new DTDateTime();
						
						System.gc();
					}
				}
			}

		} catch (Exception e1)
		{
			SysLog.add(e1, "checkMemoryMaintenance");
			m_lastMemoryMaintenance  = new DTDateTime();
		}	
	}	
			
	/**
	 * A threshold of 8 or less disables the upload. Above it, the log is sent once it exceeds the
	 * threshold and is cleared right after, whatever sendSysLog's outcome.
	 */
	private void   checkSendSyslog()
	{		
		try
		{
			int minLines = Config.getInstance().Shell.getSendSysLogOnLines();
			if (minLines>8) {
				if (SysLog.size()>minLines)
				{
					SysLogUtils.sendSysLog(true,false);
					SysLog.clear();					
				}
			}

		} catch (Exception e1)
		{
			SysLog.add(e1, "checkSendSyslog");
		}	
	}	
}
