/*
 * Builds semicolon-separated text commands for the server, sends them to the configured endpoints
 * and turns the replies into app objects such as tractors, authorities, SMS events and trailers.
 * Each request method follows the same path. A private build helper formats a body and wraps it
 * with HttpMessage.buildMessage. sendMobileMessage then chooses UDP or HTTP GET, walks the
 * endpoint list under the retry and switching rules, and can apply side effects from the reply,
 * such as new trip tasks and SMS. Many request methods check TPMGlobals.isDemo() and parse a
 * canned reply instead of using the network. All calls block, so they must run off the UI thread;
 * several methods start their own worker thread.
 */
package com.BRADALOR.Common.Http;

import android.os.Debug;
import android.util.Log;

import com.BRADALOR.Common.Authority;
import com.BRADALOR.Common.Inspect.PreviousInspection;
import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.Inspect.Trailer;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsFactory;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvSMS;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Sound.AppSounds;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.ConnectStats;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.Http.HttpNetResults;
import com.BRADALOR.Lib.Http.HttpSend;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.NumUtils;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.RT.AVLDataStorage;
import com.BRADALOR.Lib.RT.RTDetInfo;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * All members are static and no instance is ever created. State that lasts between calls lives in
 * the static LastHttpResults and PING counter, and in the global Config and HttpSettings endpoint
 * lists, which every thread using this class shares.
 */
public class HttpTPMSend {

	// RT messages
	public static final int RT_MSG_AVL = 20;
	/**
	 * Used as the message code for PING and TIME requests, always together with service 102 in
	 * HttpMessage.buildMessage.
	 */
	public static final int RT_MSG_DIAG = 21;
	public static final int RT_MSG_CONFIG = 22;
	//
	public static final int RT_WARNING_DRIVE_NO_LOGIN = 1;
	public static final int RT_WARNING_AP_FILE_TOO_BIG = 2;
	/**
	 * Message code for the detail message built in buildRTDetailsMessage with service 102.
	 */
	public static final int RT_MSG_RT_DETAILS = 25;
	/**
	 * Shares the value 20 with RT_MSG_AVL. The two are told apart by the first argument given to
	 * buildMessage: AVL uses 102, and every driver-side query here (logs, geotag, name, modules,
	 * fleet, company, vehicle, trips, trailers) uses 103.
	 */
	public static final int HOS_MSG_REQ = 20;
	/**
	 * Message code for the diagnostics message that buildDiagnosticsMsessage sends with service
	 * 103.
	 */
	public static final int HOS_MSG_DIAG = 21;
	//
	public static final int RT_MSG_WARNING = 24; 
	
	//
	public static final int DIAG_DUMMY1 = 0;
	public static final int DIAG_HOS_REFOCUSED = 1;
	public static final int DIAG_EVENT_REJECTED = 2;
	public static final int DIAG_EXCEPTION = 3;
	
	// Company details parameters
	public static final String PRM_REQ_COMP_NAME = "cname";
	/**
	 * requestCompanyDetails spells these same keys as string literals rather than using the
	 * constants, so renaming a key here must be repeated there to have any effect.
	 */
	public static final String PRM_REQ_COMP_GMTO = "gmtoffs";
	public static final String PRM_REQ_COMP_DSTO = "dstoffs";
	public static final String PRM_REQ_COMP_ADDR = "addr1";
	public static final String PRM_REQ_COMP_CITY = "city";
	public static final String PRM_REQ_COMP_PCOD = "postcode";
	public static final String PRM_REQ_COMP_STAT = "state";
	public static final String PRM_REQ_COMP_CTRY = "ctry";
	public static final String PRM_REQ_COMP_AUEN = "auen";
	public static final String PRM_REQ_COMP_HOS_ADDR = "hosaddr";
	public static final String PRM_REQ_COMP_HOS_CITY = "hoscity";
	public static final String PRM_REQ_COMP_HOS_PCOD = "hospostcode";
	public static final String PRM_REQ_COMP_HOS_STAT = "hosstate";
	public static final String PRM_REQ_COMP_HOS_CTRY = "hosctry";
	
	// Vehicle details parameters
	public static final String PRM_REQ_VEHICLE_MAKE = "make";
	/**
	 * Same pattern as the company keys. requestVehicleDetails passes its own literals to
	 * appendParameter. Note that "state" and "ctry" have the same values as the company STAT and
	 * CTRY keys.
	 */
	public static final String PRM_REQ_VEHICLE_MODL = "modl";
	public static final String PRM_REQ_VEHICLE_YEAR = "year";
	public static final String PRM_REQ_VEHICLE_OWNB = "ownb";
	public static final String PRM_REQ_VEHICLE_FDO = "fdo";
	public static final String PRM_REQ_VEHICLE_LEAS = "leas";
	public static final String PRM_REQ_VEHICLE_PLATE = "plate";
	public static final String PRM_REQ_VEHICLE_STATE = "state";
	public static final String PRM_REQ_VEHICLE_CTRY = "ctry";
	
	
	//------------------------------------------------------------------------
	private static final String LOG_TAG = "TP3_HttpTPMSend";
	
	//
	public static HttpTPMResults LastHttpResults = new HttpTPMResults();
	//
	private static long m_PINGNo = 0;
	
	// ----------------------------------------------------------------------
	public static final String PINGMODE_IDLE = "IDLE";

	/**
	 * These strings, like PINGMODE_IDLE above, are written verbatim after "mode=" at the start of
	 * the PING body that sendPING builds. The server therefore receives exactly these upper-case
	 * tokens.
	 */
	public static final String PINGMODE_LOGIN = "LOGIN";
	public static final String PINGMODE_LOGOUT = "LOGOUT";
	public static final String PINGMODE_LOGOUT_FAILED = "LOGOUTFAILED";
	public static final String PINGMODE_HOS_RESTART = "HOSRESTART";
	public static final String PINGMODE_DRLINK_RESTART = "DRLINKRESTART";
	public static final String PINGMODE_AUTOLOGOUT = "AUTOLOGOUT";
	public static final String PINGMODE_TEST = "TEST";
	public static final String PINGMODE_STARTUP = "STARTUP";
	
	// Extra processing flags
	public static final int PROCESS_NONE = 0x0000;
	/**
	 * Bit flags for the allowXtraProcessing argument, tested with NumUtils.isBitValueSet.
	 * PROCESS_SMS and PROCESS_TRIP decide bits 1 and 2 of the _x parameter that sendMobileMessage
	 * appends to HTTP messages.
	 */
	public static final int PROCESS_SMS = 0x0001;
	public static final int PROCESS_TRIP = 0x0002;
	public static final int PROCESS_ALERTS = 0x0004;
	
	/**
	 * Sets all sixteen low bits, so every flag test passes. Any value other than PROCESS_NONE also
	 * lets processRespMessages run after the send, because that is the only value checked there.
	 */
	public static final int PROCESS_ALL = 0xFFFF;
	
	
	// ----------------------------------------------------------------------
	/**
	 * Send a mobile message (network send and result processing)<br>
	 * For response to DIRECT query, set 'allowXtraProcessing' to PROCESS_NONE<br>
	 * For responses to INDIRECT queries (login, lookup, cfg update etc.) - pass 
	 * 'allowXtraProcessing' to ensure sms and trip messages/cfg are processed. 
	 * @param message - message to send
	 * @param allowRetry - true = keep trying the next URL after a failure
	 * @param allowSwitching - true = switch URLs
	 * @param feedback - status message feedback interface
	 * @param expectingResp - true = a response is expected (never sent over UDP)
	 * @param allowXtraProcessing - process bitmap 
	 * @param s_UseDebug - debug flag passed to the HTTP sender 
	 */
	public static HttpTPMResults sendMobileMessage(MobileMessage message, boolean allowRetry, boolean allowSwitching, 
			iFeedbackSink feedback, boolean expectingResp, int allowXtraProcessing, boolean s_UseDebug) {
		// Stays null if no attempt runs, either because zero URLs are configured or because an
		// exception escapes before the first attempt. The null check before extra processing
		// depends on this, and the method can return null to its caller.
		HttpTPMResults results = null;

		try {
			// Add special parameters
			StringBuffer sb = new StringBuffer (message.toString());

			// Add did if it's available and not present in message
			if (StrUtils.hasContent(TPMGlobals.getDriverID())) {
				// The driver ID is added only when a global ID exists and the body has no did key
				// of its own. A message aimed at a specific driver keeps that did. The added pair
				// goes at the end of the message.toString() text.
				String did = StrUtils.getParseValue(message.getMsgBody(), "did", "");
				if (StrUtils.isEmpty(did))
					sb.append(";did=" + TPMGlobals.getDriverID());
			}

			// Check for UDP send first
			boolean isUDPMessage = Config.getInstance().Shell.isUdpActive();
			// UDP is used only when three conditions all hold: UDP is active in the shell config,
			// no response is expected, and the config lists this service and message code pair for
			// UDP. Otherwise the HTTP branch below runs.
			if (isUDPMessage) {
				// A UDP send yields no real reply, so a caller that expects a response always
				// forces HTTP, whatever the config says.
				isUDPMessage = (expectingResp ? false : true);
				if (isUDPMessage)
					isUDPMessage = Config.getInstance().Shell.useUdpForMessage(message.getServiceID(), message.getMsgCode());
			}

			//
			if (isUDPMessage) {
				// When the configured switch interval is 1, the UDP URL advances after every
				// attempt, successful or not. With any other interval it advances only after a
				// failed attempt, so a working endpoint stays selected.
				boolean s_SwitchAfterAnyError = (Config.getInstance().Shell.getUDPSwitchInterval() == 1);
				//
				for (int i=0; i<HttpSettings.getUdpUrlCount(); i++) {
					
					// At most one attempt per configured UDP URL. For example, with 3 URLs,
					// allowSwitching and allowRetry both true and every attempt failing, it sends
					// 3 times and moves to the next URL after each one. With allowSwitching false
					// the loop breaks before any URL change, after a single attempt.
					results = tryUDPMessage(sb.toString(), feedback);
					
					// Switch URLs and give up?
					if (allowSwitching == false)
						break;
					
					// Switch now?
					if (s_SwitchAfterAnyError) 
						HttpSettings.useNextUdpUrl();
					
					// Did we succeed?
					if ((results.getResponseCode() == 0) && (results.getNetResults().getErrorCode() == 0))
						break;
					
					// Switch now?
					if (s_SwitchAfterAnyError == false) 
						HttpSettings.useNextUdpUrl();
					
					// Enough?
					if (allowRetry == false)
						break;
				}
			} else {

				// Add extra processing param?
				if (Config.getInstance().SMS.isActive() || Config.getInstance().TripSchedule.isActive()) {
					// Builds a small bitmask for the _x parameter. This point is only reached when
					// SMS or trip scheduling is active, so the shell's extra-processing bit (4) is
					// never added on its own when both modules are off.
					int flag=0;
					//
					if (Config.getInstance().SMS.isActive() && NumUtils.isBitValueSet(allowXtraProcessing, PROCESS_SMS))
						flag += 1;
					//
					if (Config.getInstance().TripSchedule.isActive() && NumUtils.isBitValueSet(allowXtraProcessing, PROCESS_TRIP))
						flag += 2;
					//
					if (Config.getInstance().Shell.isExtraProcessingFlag())
						flag += 4;

					// Add the parameter?
					if (flag > 0) {
						// Example: SMS active with PROCESS_SMS set, trips inactive, and the shell
						// flag set gives 1 + 4 = 5, so ";_x=5" is appended. When the flag is 0
						// nothing is appended.
						sb.append(";_x=");
						sb.append(flag);
					}
				}

				
				// URL switching enabled?
				boolean s_SwitchAfterAnyError = (Config.getInstance().Shell.getURLSwitchInterval() == 1);
				//
				for (int i=0; i<HttpSettings.getSendUrlCount(); i++) {
					
					// One loop pass per configured send URL. A response code of 22 triggers one
					// immediate re-send on the same URL before any switching decision, so a single
					// pass can make two requests. A pass counts as done, and the loop stops, when
					// the code is one HttpTPMErrors treats as rejectable or when both the response
					// code and the network error code are 0. Otherwise the URL advances (if it has
					// not already) and the loop continues only if allowRetry is true.
					results = trySendMessage(sb.toString(), feedback, s_UseDebug);
					
					// Re-send once on response code 22
					if (results.getResponseCode() == 22)
						results = trySendMessage(sb.toString(), feedback, s_UseDebug);
					
					// Switch URLs and give up?
					if (allowSwitching == false)
						break;
					
					// Switch URL now?
					if (s_SwitchAfterAnyError)
						HttpSettings.useNextSendURL();
					
					// Did we succeed?
					if (HttpTPMErrors.isErrorRejectable(results.getResponseCode()) || ((results.getResponseCode() == 0) && (results.getNetResults().getErrorCode() == 0)))
						break;
					
					// Switch URL if not done already?
					if (s_SwitchAfterAnyError == false)
						HttpSettings.useNextSendURL();
					
					// Are we done?
					if (allowRetry == false)
						break;
				}
				
			}

			// Any results to process?
			if ((results != null) && (allowXtraProcessing != PROCESS_NONE)) {
				// Reply side effects such as trip tasks and SMS are applied only when a result
				// exists and the caller did not pass PROCESS_NONE. They run in their own try, so a
				// failure here is logged and the send result is still returned.
				try {
					processRespMessages(results, feedback);
				} catch (Exception ex) {
					// Logged under a separate tag from the outer catch, so log entries show
					// whether the send or the reply processing failed.
					SysLog.add(ex, "sendMobileMessage.xtra");
				}
			}
			
			
		} catch (Exception ex) {
			// An exception here leaves results with whatever the last finished attempt produced,
			// possibly null. That value is still copied into LastHttpResults and returned.
			SysLog.add(ex, "sendMobileMessage");
			Log.e(LOG_TAG, "Exception occurs in HttpTPMSend", ex);
		}

		// LastHttpResults is refreshed at the end of every call, including calls on background
		// threads. It therefore holds the outcome of whichever send finished last, from any
		// thread.
		if (LastHttpResults == null)
			LastHttpResults = new HttpTPMResults();
			//
		if (LastHttpResults != null) 
			LastHttpResults.copyFrom(results);

		// All done
		return results;
	}

	//
	// ----------------------------------------------------------------------
	public static HttpTPMResults sendMobileMessageWithTimeout(final MobileMessage message, final iFeedbackSink feedback, final boolean expectingResp, final int allowXtraProcessing, final boolean s_UseDebug, int maxWaitSecs) {
		// Shared between the worker thread, which writes Results and SendFinished, and this
		// thread, which polls SendFinished.
		final TimeoutWaitResults waitResults = new TimeoutWaitResults();

		try {
			// The send runs with retry and switching both enabled, so it may cycle through every
			// configured URL before it finishes.
			Thread sendThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						waitResults.Results = sendMobileMessage(message, true, true, feedback, expectingResp, allowXtraProcessing, s_UseDebug);
					} catch (Exception ex) {
						SysLog.add(ex, "sendMobileMessageWithTimeout.2");
					} finally {
						// Set in finally so the wait loop ends early even when the send throws.
						waitResults.SendFinished = true;
					}
				}
			});
			sendThread.start();
		} catch (Exception ex) {
			SysLog.add(ex, "sendMobileMessageWithTimeout.1");
		}
		
		// Wait
		int waitSecsCount=0;
		// Polls once a second, so the real wait is a whole number of seconds. If maxWaitSecs is 20
		// and the send takes 35 s, this returns after about 20 s with Results still null. The
		// worker keeps running and later still updates LastHttpResults.
		while ((waitResults.SendFinished == false) && (waitSecsCount < maxWaitSecs)) {
			GenUtils.pause(1000);
			waitSecsCount += 1;
		}
		
		// Null when the wait timed out or the send failed before assigning a result. Otherwise it
		// is the object sendMobileMessage returned.
		return waitResults.Results;
	}
	
	
	// ----------------------------------------------------------------------
	/**
	 * Sometimes the message response needs to be processed. For example TRIP messages
	 * need to update trip schedule engine, same for new SMS messages.
	 * @param results
	 * @param feedback
	 */
	private static void processRespMessages(HttpTPMResults results, iFeedbackSink feedback) {
		// 
		if ((results == null) || (results.getRespMessages() == null))
			return;
		
		// Extract the messages
		Vector<MobileMessage> messages = results.getRespMessages();
		// Element 0 is skipped, because the loop below starts at 1. A reply with fewer than two
		// messages therefore triggers no trip or SMS processing at all.
		if ((messages == null) || (messages.size() < 2))
			return;

		//
		// Go through each message, applying local modifications
		Vector<MobileMessage> smsMobileMessages = new Vector<MobileMessage>(); 
		//
		MobileMessage message;
		String msgLine, cmd;
		// Set only when at least one triptask1 line was added. It gates the ACK, storeStops and
		// the config restore that follow the loop.
		boolean tripsUpdated=false;
		
		// Reset trip REJECTED messages
		TPMGlobals.Trip.clearRejected();
		
		
		// The trip's rejected list was cleared just above, so getRejected, used for the ACK below,
		// lists only rejections from this batch. Each remaining message is routed by its cmd
		// value, compared without regard to case. Unknown commands and "exec" are passed over.
		for (int i=1; i < messages.size(); i++) {
			try {
				// Extract the message
				message = messages.elementAt(i);
				msgLine = message.getMsgBody();
				//
				cmd = StrUtils.getParseValue(msgLine, "cmd", "");
				// cmd=sms : new cached short message
				if (cmd.equalsIgnoreCase("sms")) {
					// SMS lines are only collected here. They are converted after the loop so that
					// extractSMSs can send a single ACK covering all of them.
					smsMobileMessages.addElement(message);
				}
					
				// cmd=triptask1 : a new trip task
				else if (cmd.equalsIgnoreCase("triptask1")) {
					// add the task
					TPMGlobals.Trip.add(msgLine);
					// Each trip task line goes straight to the trip engine in the order it
					// arrived.
					tripsUpdated = true;
				}
					
				// cmd=exec : not handled
				else if (cmd.equalsIgnoreCase("exec")) {

				}
				
				
			} catch (Exception ex) {
				// The failing index is logged and the loop continues, so one bad message does not
				// block the rest of the batch.
				SysLog.add(ex, "processRespMessages.msg=" + i);
			}
		}

		// Any trips updated?
		if (tripsUpdated) {
			// - send ACK for the new trip set
			if (TPMGlobals.Trip.getRouteID() > 0) {
				// Get the DID and ROUTE ID
				String did = StrUtils.getParseValue(results.getNetResults().getSentMessage(), "did", "");
				// A trip ACK (type 1) is sent only when the engine holds a positive route ID. The
				// did is read from the message that was actually sent, not from the global driver
				// ID, so the ACK matches the request that brought the tasks. After this, the stops
				// are stored, and if no trip forms exist yet the trip definition is restored from
				// config.
				EventUtils.createACKEvent(TPMGlobals.getEventsLog(), 1, did, String.valueOf(TPMGlobals.Trip.getRouteID()),TPMGlobals.Trip.getRejected()); 
				// Play sound
				AppSounds.play(3, "Trip Schedule update received");
			}
			// - merge with current trip stream, storing if required
			TPMGlobals.Trip.storeStops();
			// - No trip forms yet?
			if (TPMGlobals.Trip.getTripForms().size() < 1) {
				// Restore trip definition
				TPMGlobals.Trip.restoreConfig();
			}
		}

		// Translate cached (and possibly NEW) SMS messages to SMS objects
		if (smsMobileMessages.size() > 0) {
			//
			Vector<MEvSMS> smses = extractSMSs(smsMobileMessages, TPMGlobals.getDriverID(), true);
			// Add individual SMSs to the SMS log
			Enumeration<MEvSMS> e = smses.elements();
			// extractSMSs is called with createACK true and has already created the SMS ACK event
			// (type 2) by the time the events are logged here.
			MEvSMS sms;
			while (e.hasMoreElements()) {
				try {
					sms = e.nextElement();
					// Each SMS is added on its own, inside its own try, so one failed insert does
					// not drop the others. The sound plays once per batch, not once per message.
					TPMGlobals.SmsLog.addEvent(sms, true);
				} catch (Exception ex) {
					SysLog.add(ex, "processRespMessages.sms");
				}
			}
			// Play sound
			AppSounds.play(2, "New Short Message");
		}
		
	}
	
	

			
	// ----------------------------------------------------------------------
	/**
	 * Send a mobile message through specific end point
	 * @param message - message to send
	 * @param feedback - status message feedback interface
	 * @param s_UseDebug - debug flag passed to the HTTP sender
	 */
	private static HttpTPMResults trySendMessage(String message, iFeedbackSink feedback, boolean s_UseDebug) {
		// Always returns a non-null object. When the request or parsing fails, the object keeps
		// its default fields and is never filled from a response.
		HttpTPMResults results = new HttpTPMResults();

		//
		try {
			String messageUrl = generateMessageURL(message);
			HttpNetResults netResults = null;
			//
			HttpSend send = new HttpSend(feedback);
			send.setDebug(s_UseDebug);
			try {
				// A network exception is logged and leaves netResults null. The method then
				// returns the untouched default results instead of throwing.
				netResults =  send.sendGetRequest(messageUrl, TPMGlobals.getNetworkConditionsProvider());
			} catch (Exception ex1) {
				SysLog.add(ex1, "trySendMessage.1");
			}
			if (netResults != null) {
				results.setNetResults(netResults);
				// The HTTP body is parsed into response code, body and message lines.
				// getResponseCode and getRespMessages in the callers read from this.
				results.parseResponse(netResults.getContent());
			}
		} catch (Exception ex2) {
			SysLog.add(ex2, "trySendMessage.2");
		}

		return results;
	}

	
	// ----------------------------------------------------------------------
	/**
	 * Send a UDP message through specific end point (response is force-fit locally)
	 * @param message - message to send
	 * @param feedback - status message feedback interface
	 */
	private static HttpTPMResults tryUDPMessage(String message, iFeedbackSink feedback) {
		// UDP brings no reply, so a reply is made up locally. Network error code 0 becomes resp=0
		// and any other code becomes resp=-1. This lets sendMobileMessage's success test work the
		// same way for UDP and HTTP. If netResults is null, the default object is returned
		// unparsed.
		HttpTPMResults results = new HttpTPMResults();

		//
		HttpSend send = new HttpSend(feedback);
		// Sends to the currently selected UDP URL. The loop in sendMobileMessage moves that
		// selection with useNextUdpUrl between attempts.
		HttpNetResults netResults = send.sendUDP(HttpSettings.getUdpUrl(), message, TPMGlobals.getNetworkConditionsProvider());
		if (netResults != null) {
			results.setNetResults(netResults);
			int resp = netResults.getErrorCode();
			// OK
			if (resp == 0)
				results.parseResponse("RSP|2|13-0|0|2008-10-17 04:00:00|103|20|resp=0");
			// Network failure
			else 
				results.parseResponse("RSP|2|13-0|0|2008-10-17 04:00:00|103|20|resp=-1");
		}
	
		return results;
	}
	
	

	
	// ----------------------------------------------------------------------
	/**
	 * Generate message URL (get command)
	 * @param messageContent - main part of the URL
	 * @return
	 */
	public static String generateMessageURL(String messageContent) {
		// Produces the send URL followed by "?message=", the URL-encoded content and "&crc32=0".
		// The crc32 value is always sent as 0.
		String url = HttpSettings.getSendUrl();
		String par = "?message=" + HttpSend.encodeURL(messageContent) + "&crc32=0";
		// String.valueOf turns a null send URL into the text "null" instead of throwing, so the
		// call still yields a string.
		return new StringBuilder(String.valueOf(url)).append(par).toString();
	}

	
	// ------------------------------------------------------------------------
	/**
	 * Send the PING message and return results if <results> not nulls<br>
	 * WARNING - call inside your own thread!
	 * @param mode
	 * @return 
	 */
	public static boolean sendPING(final HttpTPMResults results, final String mode, final String custom, final boolean expectingResp, final int allowXtraProcessing, boolean allowRetry, boolean allowSwitching) {
		// Stays false unless a response with code 0 arrives or demo mode is on. An exception
		// anywhere below also leaves it false.
		boolean ret=false;
				
		try {
			
			// Demo mode reports success and, if a holder is given, fills it with a canned PONG
			// reply. Nothing is sent.
			if (TPMGlobals.isDemo()) {
				ret = true;
				// Simulate response
				if (results != null) {
					results.parseResponse("RSP|2|13-0|0|2008-08-28 20:00:57|103|21|resp=0;cmd=PONG");
				}
				
			} else {

				// The body takes this form: mode=<mode>;lnk=<tractor label>;up=<uptime>;thn=<net
				// thread id>/<cycle>;thb=<bt thread id>/<cycle>;thc=<thread count>, followed by
				// ";" and the custom text if any. A null mode is written as an empty value through
				// notNullStr.
				StringBuffer sb = new StringBuffer();
				{
					sb.append("mode=");
					sb.append(StrUtils.notNullStr(mode));
					// If any getter throws, the body keeps the pairs appended so far. The custom
					// text is still added after the catch.
					try {
						sb.append(";lnk=");
						sb.append(TPMGlobals.getLockedTractorLabel(false));
						//
						sb.append(";up=");  
						sb.append(TPMGlobals.getUpTime());
						//
						sb.append(";thn=");  
						sb.append(TPMGlobals.getNetDispatchThreadID());
						sb.append("/");
						sb.append(TPMGlobals.getNetDispatchThreadCycle());
						//
						sb.append(";thb=");  
						sb.append(TPMGlobals.getBtDispatchThreadID());
						sb.append("/");
						sb.append(TPMGlobals.getBtDispatchThreadCycle());
						// Threads
						sb.append(";thc=");  
						// Thread.activeCount estimates the live threads in the current thread's
						// group, so it is a rough count and not an exact total.
						sb.append(Thread.activeCount());
						
					} catch (Exception ex) {
						SysLog.add(ex, "TPM.sendPING.param");
					}
					//
					if (StrUtils.hasContent(custom)) {
						sb.append(";");
						sb.append(custom);
					}
				}
				
				// Generate message
				MobileMessage message = buildPINGMessage(sb.toString());

				// Send it
				HttpTPMResults r = sendMobileMessage(message, allowRetry, allowSwitching, null, expectingResp, allowXtraProcessing, true);
				// This whole body becomes the customParam of buildPINGMessage, so it follows the
				// cmd=PING statistics. The send always uses debug true and no feedback sink. The
				// return value depends only on the response code. With expectingResp false and UDP
				// configured, that code comes from the reply made up locally in tryUDPMessage.
				if (results != null)
					results.copyFrom(r);
				
				//
				if (r.getResponseCode() == 0)
					ret = true;
				else
					ret = false;
			}
		} catch (Exception ex) {
			// Exceptions, including those from building the message, leave ret false. The results
			// holder keeps whatever was copied before the failure.
			SysLog.add(ex, "TPM.sendPING");
		}
		
		return ret;
	}
	
	
	// ------------------------------------------------------------------------
	/**
	 * Send the PING message from a background thread
	 */
	public static void backgroundPING(final String mode, final String customParam, final int allowXtraProcessing) {
		try {
			// Fire-and-forget: no result is returned, retry and switching are on, and
			// expectingResp is false, so the PING may go out over UDP when the config allows it.
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						sendPING(null, mode, customParam, false, allowXtraProcessing, true, true);
					} catch (Exception ex1) {
						System.err.println(ex1.getMessage());
					}
				}
			});
			// Returns as soon as the thread is started. Callers cannot know whether the PING
			// succeeded, except by reading LastHttpResults later.
			t.start();
			
		} catch (Exception ex) {
			SysLog.add(ex, "backgroundPING");
		}
	}
	
	// ------------------------------------------------------------------------
	/**
	 * Send a PING message without retries or URL switching
	 */
	public static HttpTPMResults sendSimplePING(String customParam, iFeedbackSink feedback, boolean debugMode) {
		
		// Generate message
		MobileMessage message = buildPINGMessage(customParam);

		// Send it
		return sendMobileMessage(message, false, false, feedback, true, 0, debugMode);
	}
	 
	// ------------------------------------------------------------------------
	/**
	 * Build PING message
	 */
	public static MobileMessage buildPINGMessage(String customParam) {
		// The body starts with cmd=PING, followed by app, module, version, OS, sequence number,
		// and event, connection, AP and RT statistics. The caller's extra text, if any, goes last.
		StringBuffer sb = new StringBuffer();
		
		//
		DTDateTime dt = new DTDateTime();
		
		// Written outside the try, so cmd=PING is present even if every statistic below fails.
		sb.append("cmd=PING");

		try {
			
			sb.append(";app=");
			sb.append(HttpMessage.getAppName());
			sb.append(";mod=");
			sb.append(HttpMessage.getModName());
			sb.append(";vsn=");
			sb.append(HttpMessage.getAppVersion());
			sb.append(";os=");  
			sb.append(TPMGlobals.getOS());
			
			sb.append(";n=");  
			// The pre-increment makes the first PING n=1. The counter is static and counts every
			// PING built since the class loaded, whichever method built it.
			sb.append(++m_PINGNo);
			
			
			sb.append(";ev=");  
			// The event statistics come from the global events log given to EventsStorage.
			sb.append(EventsStorage.getInstance().statString(TPMGlobals.getEventsLog()));

			sb.append(";");  
			// Appended without a key of its own, so ConnectStats.statString must supply complete
			// key=value pairs.
			sb.append(ConnectStats.statString());

			sb.append(";ap=");  
			sb.append(APDataStorage.statString());

			sb.append(";rt=");  
			sb.append(AVLDataStorage.statString());
			
			//
			if (StrUtils.hasContent(customParam)) {
				sb.append(";");
				sb.append(customParam);
			}
			
		} catch (Exception ex) {
			// On failure the message is still built and sent with whatever statistics were
			// appended before the exception.
			SysLog.add(ex, "buildPINGMessage.1");
		}
		
		// generate message
		return HttpMessage.buildMessage(102, RT_MSG_DIAG, 2, dt, sb.toString());
	}

	
	// ------------------------------------------------------------------------
	/**
	 * Generate and extra customPINGString
	 * @return
	 */
	private static String getCustomPINGString(String customParam, EventsLog evLog) {
		// Example: with an events log and customParam "x=1" the result is "ds=<duty status>;x=1".
		// With no log it is "x=1". With neither it is an empty string, and backgroundPING then
		// adds no custom text.
		StringBuffer extra = new StringBuffer();
		
		try {
			// DS
			if (evLog != null) {
				extra.append("ds=");
				extra.append(evLog.getDutyStatusString());
			}
			//
			if (StrUtils.isEmpty(customParam) == false) {
				if (extra.length() > 0)
					extra.append(";");
				extra.append(customParam);
			}
		} catch (Exception ex) {
			SysLog.add(ex, "getCustomPINGString");
		}
		
		return extra.toString(); 
	}
	
	// ------------------------------------------------------------------------
	/**
	 * Send the PING message with duty status from a background thread
	 */
	public static void backgroundCustomPING(final String mode, final String customParam, final EventsLog evLog, final int allowXtraProcessing) {
		// The log is read now on the caller's thread. Only the send runs in the background.
		backgroundPING(mode, getCustomPINGString(customParam, evLog), allowXtraProcessing);
	}
	
	// ------------------------------------------------------------------------
	/*
	 * Send AVL data to the server
	 * Returns the response code (0 = ok), -1 if nothing could be sent
	 * @param avl data input
	 */
	public static int sendAVLRecord(HttpTPMResults results, AVLData avl, boolean demo) {
		// Stays -1 when avl is null or an exception occurs, so -1 means nothing was sent. 0 means
		// the server accepted the record.
		int ret=-1;
		//
		try {
			// Demo mode is taken from the parameter here, not from TPMGlobals.isDemo(), so the
			// caller decides whether the record is simulated.
			if (demo) {
				ret = 0;
				if (results != null)
					results.parseResponse("RSP|2|13-0|0|2008-08-28 19:53:46|103|20|resp=0");
			} else {
				// A single attempt with no retry, but the URL may still advance after a failure.
				// expectingResp is false, so UDP can carry the record, and PROCESS_ALL lets trip
				// or SMS lines in the reply be applied.
				if (avl != null) {
					// Send true valid data to the server
					//
					HttpTPMResults r = sendMobileMessage(buildAVLMessage(avl), false, true, null, false, PROCESS_ALL, false);
					//
					ret = r.getResponseCode();
					if (results != null)
						results.copyFrom(r);
				}
			}
		} catch (Exception ex) {
			SysLog.add(ex, "sendAVLRecord");
		}
		return ret;
	}

	// ------------------------------------------------------------------------
	/**
	 * Build AVL message
	 */
	private static MobileMessage buildAVLMessage(AVLData avl) {
		// The message is stamped with the AVL record's own time, not the send time, so records
		// sent late keep the time they were captured.
		StringBuffer body = new StringBuffer(avl.toMessageBody());
		
		// Generate message
		return HttpMessage.buildMessage(102, RT_MSG_AVL, 2, avl.getDateTime(), body.toString());
	}

	
	// ------------------------------------------------------------------------
	/*
	 * Send WARNING message
	 */
	public static void sendWarningMessage(int type, final String optCustom) {
		// The message is built on the caller's thread before the worker starts. The driver ID, RT
		// address and position are therefore captured at call time, and any exception while
		// building reaches the caller.
		final MobileMessage message = buildWarningMessage(type, optCustom);
		try {
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						// Retry and switching are on, no response is expected and no reply
						// processing runs (flags 0).
						sendMobileMessage(message, true, true, null, false, 0, false);
					} catch (Exception ex1) {
						System.err.println(ex1.getMessage());
					}
				}
			});
			t.start();
		} catch (Exception ex) {
			SysLog.add(ex, "sendWarningMessage");
		}
	}
	
	// ------------------------------------------------------------------------
	/*
	 * Build WARNING message
	 * 
	 */
	private static MobileMessage buildWarningMessage(int type, final String optCustom) {
		// Body pairs in order: type, did, bdaddr, lat and lon, then the optional custom text.
		StringBuffer sb = new StringBuffer();
		//
		StrUtils.appendParameter(sb, "type", type);
		StrUtils.appendParameter(sb, "did", TPMGlobals.getDriverID());
		// Reads the address of the currently linked RT, so a linked RT is expected when a warning
		// is built.
		StrUtils.appendParameter(sb, "bdaddr", TPMGlobals.getLinkedRT().getRTAddress());
		AVLData avl = TPMGlobals.getRecentAVLData();
		// With no recent AVL data the position is sent as 0,0 instead of being left out.
		float lat = (avl != null ? avl.getLatitude() : 0);
		float lon = (avl != null ? avl.getLongitude() : 0);
		StrUtils.appendParameter(sb, "lat", lat);
		StrUtils.appendParameter(sb, "lon", lon);
		//
		if (StrUtils.hasContent(optCustom)) {
			sb.append(";");
			sb.append(optCustom);
		}
		//
		return HttpMessage.buildMessage(102, RT_MSG_WARNING, 1, new DTDateTime(), sb.toString());  
	}

	
	
	// ------------------------------------------------------------------------
	/*
	 * Send RT_MSG_RT_DETAILS message
	 */
	public static void sendRTDetailsMessage(RTDetInfo rtInfo, final String optCustom) {
		// Built before the thread starts, so rtInfo is converted to text at call time and later
		// changes to it are not sent.
		final MobileMessage message = buildRTDetailsMessage(rtInfo, optCustom);
		try {
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						sendMobileMessage(message, true, true, null, false, 0, false);
					} catch (Exception ex1) {
						System.err.println(ex1.getMessage());
					}
				}
			});
			t.start();
		} catch (Exception ex) {
			SysLog.add(ex, "sendWarningMessage");
		}
	}
	
	// ------------------------------------------------------------------------
	/*
	 * Build RT_DETS message
	 * 
	 */
	private static MobileMessage buildRTDetailsMessage(RTDetInfo rtInfo, final String optCustom) {
		// The RT details object's toString supplies the whole body. The optional custom pairs
		// follow after a ';'.
		StringBuffer sb = new StringBuffer(rtInfo.toString());
		//
		if (StrUtils.hasContent(optCustom)) {
			sb.append(";");
			sb.append(optCustom);
		}
		//
		return HttpMessage.buildMessage(102, RT_MSG_RT_DETAILS, 1, new DTDateTime(), sb.toString());  
	}

	
	// ------------------------------------------------------------------------
	// Send diagnostics message, e.g. on HOS_REFOCUSED
	public static void sendDiagnostics(final String did, final int type, final int detail, final String text) {
		// Unlike warnings, the message is built inside the worker thread. The values passed in are
		// final and captured, so they are still the call-time values.
		try {
			Thread t = new Thread(new Runnable() {
				public void run() {
					MobileMessage msg = buildDiagnosticsMsessage(did, type, detail, text); 
					// No retry but switching allowed, and PROCESS_ALL lets reply side effects run
					// even for a diagnostics message.
					sendMobileMessage(msg, false, true, null, false, PROCESS_ALL, false);
				}
			});
			t.start();
		} catch (Exception ex) {
			SysLog.add(ex, "sendDiagnostics");
		}
	}
	
	// ------------------------------------------------------------------------
	private static MobileMessage buildDiagnosticsMsessage(String did, int type, int detail, String text) {
		StringBuffer sb = new StringBuffer();
		sb.append("did=");
		sb.append(did);
		sb.append(";type=");  
		sb.append(type);
		sb.append(";detail=");  
		sb.append(detail);
		sb.append(";text=");
		// Any '|' in the free text becomes '/', because '|' divides the fields of these message
		// lines (replies are split at '|' in requestModules). text must be non-null, since replace
		// is called on it.
		sb.append(text.replace('|', '/'));
		//
		return HttpMessage.buildMessage(103, HOS_MSG_DIAG, 1, new DTDateTime(), sb.toString());
	}

	
	// ------------------------------------------------------------------------
	// Send message to get recent driver logs  
	public static Vector<MobileMessage> requestLogs(HttpTPMResults results, final String did, int logDays) {
		// Returned empty when the request fails or an exception is thrown, never null.
		Vector<MobileMessage> messages = new Vector<MobileMessage>();
		
		try {
			MobileMessage msg = buildLogsRequest(did, logDays); 
			// This method has no demo branch. Retry and switching are on, and reply side effects
			// are turned off with PROCESS_NONE.
			HttpTPMResults r = sendMobileMessage(msg, true, true, null, true, PROCESS_NONE, false);
			
			// Extract each message
			String response = r.getRawResponse();
			// The raw reply holds one message per line. Each trimmed line is parsed on its own,
			// and lines that do not form a valid MobileMessage, such as blank ones, are dropped.
			String[] lines = StrUtils.split(response, '\n');

			//
			int i;
			String line;
			MobileMessage mm;
			//
			for (i=0; i<lines.length; i++) {
				line = lines[i].trim();
				mm = new MobileMessage(line);
				if (mm.isValid())
					messages.addElement(mm);
			}
			
			// Notify result object
			if (results != null)
				results.copyFrom(r);
			
			// The caller's results holder has been updated by this point, so it matches the
			// messages returned.
			return messages;
			
		} catch (Exception ex) {
			SysLog.add(ex, "requestLogs");
		}
		
		return messages;
	}
	
	// ------------------------------------------------------------------------
	// Build message to get recent driver logs  
	public static MobileMessage buildLogsRequest(String did, int logDays) {
		// Example for driver D1 and 7 days: cmd=DLOG;did=D1;lday=7;dtf=1;dinf=1. The dtf and dinf
		// flags are fixed at 1.
		StringBuffer sb = new StringBuffer();
		
		sb.append("cmd=DLOG;did=");  
		sb.append(did);
		sb.append(";lday=");
		sb.append(logDays);
		sb.append(";dtf=1");
		sb.append(";dinf=1");
		
		//
		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 4, new DTDateTime(), sb.toString());
	}
	
	
	// ------------------------------------------------------------------------
	/**
	 * Send message to get geotag for specific GPS location 
	 * @param results
	 * @param lat - GPS lat
	 * @param lon - GPS lon
	 * @param did - driver
	 * @return
	 */
	public static String requestGeoTag(HttpTPMResults results, float lat, float lon, String did) {
		// Returns an empty string when the request fails, times out or has no label.
		String geoTag = "";
		//
		try {
			if (TPMGlobals.isDemo()) {
				if (results != null) {
					results.parseResponse("RSP|1|13-0|0|2008-08-28 19:57:55|103|20|resp=0;lat=42.89953;lon=-78.66911;label=Toronto, ON");
				}
				geoTag = "Toronto, ON";
			} else {
				MobileMessage msg = buildGeoTagRequest(lat, lon, did); 
				// The wait is capped at 20 seconds. On timeout r is null, the label stays empty,
				// and the holder is given null through copyFrom.
				HttpTPMResults r = sendMobileMessageWithTimeout(msg, null, true, PROCESS_ALL, false, 20);
				if (r != null) {
					// Takes the text after "label=" up to the next ';'. Example: "...;label=Town,
					// ON" yields "Town, ON". If the key is missing the default is "".
					geoTag = StrUtils.getValueStartingWith(r.getRespBody(), "label=", ";", "");
				}
				// Notify result object
				if (results != null)
					results.copyFrom(r);
			}
		} catch (Exception ex) {
			SysLog.add(ex, "requestGeoTag");
		}
		
		// Geotag string
		return geoTag;
	}
	
	// ------------------------------------------------------------------------
	// Build message to get geotag for specific location  
	public static MobileMessage buildGeoTagRequest(float lat, float lon, String did) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("cmd=GEOTAG;did=");  
		sb.append(did);
		sb.append(";lat=");
		sb.append(lat);
		sb.append(";lon=");
		sb.append(lon);
		
		//
		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString());
	}

	
	// ------------------------------------------------------------------------
	/**
	 * Request driver name
	 * - retrieves it from server
	 * @param results - store string results (optional)
	 * @param did - driver id
	 * @return
	 */
	public static String requestDriverName(HttpTPMResults results, String did) {
		// Always assigned in one of the two branches. An empty string means the server gave no
		// dname.
		String driverName;
		//
		Log.v(LOG_TAG, "demo: " + TPMGlobals.isDemo());

		//
		if (TPMGlobals.isDemo()) {
			driverName = "Sam Rider";
			if (results != null) {
				results.parseResponse("RSP|1|13-0|0|2008-08-28 20:40:06|103|20|resp=0;dname=Sam Rider");
			}
		} else {
			MobileMessage msg = buildNameRequest(did); 
			HttpTPMResults r = sendMobileMessage(msg, true, true, null, true, PROCESS_NONE, false);
			// Same extraction pattern as the geotag: the text after "dname=" up to the next ';',
			// or "" when missing.
			driverName = StrUtils.getValueStartingWith(r.getRespBody(), "dname=", ";", "");
			// Notify result object
			if (results != null)
				results.copyFrom(r);
		}
		
		// Driver name
		return driverName;
	}
	
	// ------------------------------------------------------------------------
	/**
	 * Request name 
	 * @param did - driver or string or extract DID on server side
	 */
	public static MobileMessage buildNameRequest(String did) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("cmd=DNAME;did=");  
		sb.append(did);
		
		//
		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString());
	}

	
	//-------------------------------------------------------------------------
	/**
	 * Request UTC time
	 * @param results - stores response from the server (optional)
	 * @return DTObject in UTC time
	 */
	public static DTDateTime requestUtcTime(HttpTPMResults results) {
		// In demo mode the device clock stands in for the server time, and the canned reply
		// carries that same value in universal form.
		DTDateTime collectorUtcDateTime;
		//
		if (TPMGlobals.isDemo()) {
			collectorUtcDateTime = DTDateTime.now();
			if (results != null) {
				results.parseResponse(String.format("RSP|1|13-0|0|2008-08-28 20:40:06|103|20|resp=0;date=%s", collectorUtcDateTime.toUniversalString()));
			}
		} else {
			MobileMessage msg = buildUtcTimeRequest(); 
			// A single attempt on the current URL only, with no retry or switching, so a failure
			// returns at once instead of cycling through endpoints.
			HttpTPMResults r = sendMobileMessage(msg, false, false, null, true, PROCESS_NONE, false);
			String utcDateTime = StrUtils.getValueStartingWith(r.getRespBody(), "date=", ";", "");
			// Built from the date= text of the reply. With no date key the text is empty, and the
			// result depends on how DTDateTime parses an empty string.
			collectorUtcDateTime = new DTDateTime(utcDateTime);
			// Notify result object
			if (results != null)
				results.copyFrom(r);
		}
		
		// UTC time
		return collectorUtcDateTime;
	}
		
	// ------------------------------------------------------------------------
	private static MobileMessage buildUtcTimeRequest() {
		StringBuffer sb = new StringBuffer();
		sb.append("cmd=TIME");
		// TIME goes out as a service 102 diagnostics message, not as a driver query, so it does
		// not need a driver ID.
		return HttpMessage.buildMessage(102, RT_MSG_DIAG, 1, new DTDateTime(), sb.toString());
	}
	
	//
	
	// ----------------------------------------------------------------------
	/**
	 * Get the list of modules requested by the server
	 */
	public static Vector<String> requestModules(HttpTPMResults results, String did) {
		// One entry per reply line that has at least eight '|' fields. Each entry is the body
		// field of that line.
		Vector<String> modules = new Vector<String>();
		//
		String resp="";
		
		//
		if (TPMGlobals.isDemo()) {
			// The canned reply has one line per module or rule set, each in the same RSP header
			// format the server uses.
			StringBuffer sb = new StringBuffer();
			// All modules
			sb.append("RSP|1|13-0|0|2009-04-15 04:04:17|103|20|resp=0;module=SHELL;ping=900;rbtf=0;rbts=1;rtdp=120;rtdr=60;logo=Acme Haul;prem=1;udpa=0;udpr=0;udpu=203.0.113.10:9139,203.0.113.11:9139;udpm=102:20,102:21,103:21;memm=60;btrm=0;surl=20;sndf=65535;mlnk=1;titv=1;vlsm=1;debg=142646402278:3,149060769502:3,149060770168:3,142646402772:3;exit=1414;sndf=0\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:04:17|103|20|resp=0;module=HOS;mmod=1;adsr=0;leds=1;lgod=1;lday=15;dscb=60;dscf=60;ruid=0;onai=1;irad=0;mmtm=30;mmds=1;onli=1;oflo=1;aofd=120;alof=120;aadv=1;mbgd=1;strct=1;dspr=180;hosr=0;sndi=10;lodd=8;lodh=70;rmdr=1;lgoi=0;adds=60;addt=0.6;ados=120;adot=0.05;adrg=1;adre=1;slin=1;slit=1;tinv=1;trlt=1;dfyn=1;insn=1;imod=0;slac=1;rinv=1;inmm=0;swtm=1;simm=3;pino=0;adev=1;shos=7;aufl=7\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:04:17|103|20|resp=0;module=RT;stor=512;stoi=240;sndi=0;avld=1;avlv=10\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:04:17|103|20|resp=0;module=HOS_WEB;wdsc=1;wdsl=0\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:04:17|103|20|resp=0;module=AP;cnrq=1;dmod=0;ditv=15;msiz=0;mfil=1;mspc=0;bstt=0;irst=120;gitv=150;chsz=100000;dely=10;retr=90;skps=2828,5656\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:19:17|103|20|resp=0;module=HOS_RULE;ruid=0;abbr=US 8/70 hrs.;name=US 8 Day;sodc=0;nlod=1;advh=2;bgdh=2;ccid=0;lodd=8;lodh=70;drvh=11;sodh=14;smrh=10;bgrh=34;jcod=2\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:19:17|103|20|resp=0;module=HOS_RULE;ruid=1;abbr=US 7/60 hrs.;name=US 7 Day;ccid=0;lodd=7;lodh=60;drvh=11;sodh=14;smrh=10;bgrh=34;advh=2;bgdh=2;nlod=1;sodc=0;jcod=2\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:19:17|103|20|resp=0;module=HOS_RULE;ruid=2;abbr=US 8/80 CA hrs.;name=California 8 Day;sodc=0;advh=2;bgdh=2;ccid=0;lodd=8;lodh=80;drvh=12;sodh=16;smrh=10;bgrh=34;nlod=1;jcod=2\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:19:17|103|20|resp=0;module=HOS_RULE;ruid=5;abbr=CAN 7/70 hrs.;name=Canada 7 Day;sodc=0;nlod=1;ccid=1;dayb=0;ddrh=13;donh=14;drvh=13;wrkh=14;smrh=8;sodh=16;dofh=10;dofc=8;blks=0.5;rqbh=24;rqbd=14;cycn=1;lodd=7;lodh=70;cxon=0;cxof=0;bgrh=36;jcod=1\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:19:17|103|20|resp=0;module=HOS_RULE;ruid=6;abbr=CAN 14/120 hrs.;name=Canada 14 Day;sodc=0;nlod=1;ccid=1;dayb=0;ddrh=13;donh=14;drvh=13;wrkh=14;smrh=8;sodh=16;dofh=10;dofc=8;blks=0.5;rqbh=24;rqbd=14;cycn=2;lodd=14;lodh=120;cxon=70;cxof=24;bgrh=72;jcod=1\n");
			//
			sb.append("RSP|1|13-0|0|2009-04-15 04:19:17|103|20|resp=0;module=HOS_RULE;ruid=18;abbr=US 7/60 hrs. 2013;name=US 7 Day 2013;ccid=0;lodd=7;lodh=60;drvh=11;sodh=14;smrh=10;bgrh=34;advh=2;bgdh=2;nlod=1;sodc=0;jcod=2;bgpr=168;bgis=1;bgie=5;bgic=2;nbpr=0.5;xtbr=8;odmv=2;sbmv=8\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:19:17|103|20|resp=0;module=HOS_RULE;ruid=19;abbr=US 8/70 hrs. 2013;name=US 8 Day 2013;sodc=0;nlod=1;advh=2;bgdh=2;ccid=0;lodd=8;lodh=70;drvh=11;sodh=14;smrh=10;bgrh=34;jcod=2;bgpr=168;bgis=1;bgie=5;bgic=2;nbpr=0.5;xtbr=8;odmv=2;sbmv=8\n");
			//
			sb.append("RSP|1|13-0|0|2009-04-15 04:19:17|103|20|resp=0;module=HOS_RULE;ruid=20;abbr=US Oil 7/60 hrs 2013;name=US OilField 7 Day 2013;ccid=0;lodd=7;lodh=60;drvh=11;sodh=14;smrh=10;bgrh=34;advh=2;bgdh=2;nlod=1;sodc=0;oilf=1;oild=7;oilr=24;jcod=2;bgpr=168;bgis=1;bgie=5;bgic=2;nbpr=0.5;xtbr=8\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:19:17|103|20|resp=0;module=HOS_RULE;ruid=21;abbr=US Oil 8/70 hrs 2013;name=US OilField 8 Day 2013;ccid=0;lodd=8;lodh=70;drvh=11;sodh=14;smrh=10;bgrh=34;advh=2;bgdh=2;nlod=1;sodc=0;oilf=1;oild=8;oilr=24;jcod=2;bgpr=168;bgis=1;bgie=5;bgic=2;nbpr=0.5;xtbr=8\n");
			//
			sb.append("RSP|1|13-0|0|2008-08-25 04:04:31|103|20|resp=0;module=CREM;2=lbl#Fuel!use#2;3=lbl#Customer!use#2;4=lbl#Break!use#2;5=lbl#Weather!use#6;6=lbl#Traffic!use#14;7=lbl#Border!use#2;8=lbl#Error In Log!use#2;9=lbl#Lunch Break!use#2;10=lbl#Emergency!use#6;11=lbl#Road inspection!use#14\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:00:18|103|20|resp=0;module=SMS;hred=24;hunr=168\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:00:18|103|20|resp=0;module=TRIPS;name=$tdat, route $rnam;ustp=0;ord=2;cfab=1;espd=20;gspd=20;ired=0;estp=6;ptrl=11;gmnf=20\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:04:17|103|20|resp=0;module=KEYPAD;lckr=1;mnfi=0;mnft=1;prei=1;insp=2\n");
			//
			if (results != null) {
				// resp is set only when a holder is given. Called in demo mode with a null holder,
				// this method returns an empty list.
				results.parseResponse(sb.toString()); 
				resp = results.getRawResponse();
			}
		} else {
			MobileMessage msg = buildModulesRequest(did);
			HttpTPMResults r = sendMobileMessage(msg, true, true, null, true, PROCESS_NONE, false);
			// The whole raw reply, not just the parsed body, is used so every module line is kept.
			resp = r.getRawResponse();
			// Notify result object
			if (results != null)
				results.copyFrom(r);
		}
		
        // Extract each message
        String[] lines = StrUtils.split(resp, '\n');

        //
        int i;
        // Example: "RSP|1|13-0|0|<time>|103|20|resp=0;module=SMS;hred=24;hunr=168" splits into
        // eight fields, and index 7 gives "resp=0;module=SMS;hred=24;hunr=168". Lines with fewer
        // fields, such as blank ones, are skipped.
        String[] sections;
        String line;
        String str;
        //
        for (i=0; i<lines.length; i++) {
        	line = lines[i].trim();
            // fields
        	sections = StrUtils.split(line, '|');
            //  >=8 sections
            if (sections.length >= 8) {
            	// The body is kept whole, including resp=0, so the caller must parse the module
            	// keys itself.
            	str = sections[7].trim();
        		modules.addElement(str);
            }
        }
        
        // DONE
        return modules;
	}

	
	// ------------------------------------------------------------------------
	/**
	 * Request modules 
	 * @param did - driver or string or extract DID on server side
	 */
	private static MobileMessage buildModulesRequest(String did) {
		// An empty driver ID sends PMODULES with no did, while a real ID sends MODULES with that
		// did.
		StringBuffer sb = new StringBuffer();
		//
		if (StrUtils.isEmpty(did))
			sb.append("cmd=PMODULES");
		else {
			sb.append("cmd=MODULES;did=");  
			sb.append(did);
		}
		
		//
		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString());

	}

	//
	
	// ------------------------------------------------------------------------
	/**
	 * Request the fleet (tractors per group) available to the given driver.
	 * @param did - driver or string or extract DID on server side
	 * @return - vector of tractors from all groups
	 */
	public static Vector<Tractor> requestFleet(HttpTPMResults results, String did) {
		// Tractors from every group are returned in one flat list, each tagged with its group
		// name.
		Vector<Tractor> ret=new Vector<Tractor>();
		//
		String resp = "";
		
		//
		if (TPMGlobals.isDemo()) {
			// As in requestModules, the demo data reaches the parser only through the holder. With
			// a null holder, resp stays empty and only the debugger entry can appear.
			StringBuffer sb = new StringBuffer();
			//
			sb.append("RSP|1|13-0|0|2008-08-19 22:00:00|103|33|resp=0;group=Company;fleet=00.A0.96.24.00.01,UnitA!!10276,00.A0.96.91.22.A8,UnitB,00.A0.96.CC.12.01,Muppet!!34321\n");
			sb.append("RSP|1|13-0|0|2008-08-19 22:00:00|103|33|resp=0;group=Flyers;fleet=00.A0.96.17.A6.4F,12124JOY!!12371,00.A0.96.17.A6.AA,CPD1,00.A0.96.09.A1.FA,UnitC!!1923\n");
			sb.append("RSP|1|13-0|0|2008-08-19 22:00:00|103|33|resp=0;group=Tester;fleet=00.A0.96.10.03.93,Demo vehicle!!347934,00.A0.96.0C.E9.93,95 Civic,00.A0.96.0F.B0.DE,Regal\n");
			//
			if (results != null) {
				results.parseResponse(sb.toString()); 
				resp = results.getRawResponse();
			}

		} else {
			MobileMessage msg = buildFleetRequest(did);
			// Retry and switching are on. The raw reply is used because each line carries one
			// group.
			HttpTPMResults r = sendMobileMessage(msg, true, true, null, true, PROCESS_NONE, false);
			
			// Extract each message
			resp = r.getRawResponse();
			// Notify result object
			if (results != null)
				results.copyFrom(r);
		}	
		
        // Extract each message
        String[] lines = StrUtils.split(resp, '\n');

        //
        int i, j;
        String line;
        //
        String group;
        // 
        String fleet;
        String[] items;
        String address, nameAndPlate, name, plate;
        String[] nameTokens;
        int tgt;
        
        //
        for (i=0; i<lines.length; i++) {
        	// Each line is one group. A line without a group= key is labelled "???", and a line
        	// without fleet= adds nothing.
        	line = lines[i];

        	//
        	group = StrUtils.getValueStartingWith(line, "group=", ";", "???");
        	//
        	fleet = StrUtils.getValueStartingWith(line, "fleet=", ";", "");
        	//
        	if (fleet.length() > 0) {
        		// The fleet list alternates address and name text. Example:
        		// "A,UnitA!!10276,B,UnitB" gives the pairs (A, UnitA!!10276) and (B, UnitB).
        		// Because j stops before items.length-1, an odd trailing item with no partner is
        		// ignored.
        		items = StrUtils.split(fleet, ',');
        		//
        		for (j=0; j<(items.length-1); j+=2) {
        			address = items[j];
        			nameAndPlate = items[j+1];
        			//
        			nameTokens = StrUtils.split(nameAndPlate, '!');
        			tgt = 0;
        			if (nameTokens.length >= 2) {
        				name = nameTokens[0];
        				plate = nameTokens[1];
        				if (nameTokens.length >= 3)
        					tgt = StrUtils.toInt(nameTokens[2], 0);
        			} else {
        				name = nameAndPlate;
        				plate = "";
        				tgt = 0;
        			}
        			//
        			ret.addElement(new Tractor(address, group, name, plate, tgt));
        		}
        	}
        }

		// [DEBUG]
		if (Debug.isDebuggerConnected()) {
			// While a debugger is attached, a fixed test tractor is always added to the list, in
			// demo mode or not.
			ret.addElement(new Tractor("1C.65.9D.B0.26.D4", "Tester", "01 Laptop", "PLATE", 72143));
		}
        
        // Tractors
		return ret;
	}

	
	// ------------------------------------------------------------------------
	/**
	 * Driver requests current GROUP and FLEET list
	 * @param did - driver or string or extract DID on server side
	 */
	public static MobileMessage buildFleetRequest(String did) {
		StringBuffer sb = new StringBuffer();
		
		// Asks for plates and tgt values, which the '!' parsing in requestFleet reads from the
		// name field.
		sb.append("cmd=FLEET;plates=1;tgt=1;did=");  
		sb.append(did);

		//
		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString());
	}
	

	//
	
	// ------------------------------------------------------------------------
	/**
	 * Please note we pass DID to request driver-specific company details. DID is not returned
	 * from this function - only the cumulative company details related to given driver.
	 * @param did
	 * @return
	 */
	public static Hashtable<String, String> requestCompanyDetails(HttpTPMResults results, String did) {
		// Only keys found with non-empty values are put in the table. A failed request returns an
		// empty table, not null.
		Hashtable<String, String> ret=new Hashtable<String, String>();
		//
		String company = "";
		
		//
		if (TPMGlobals.isDemo()) {
			// A canned reply parsed the same way as a live body. The keys are searched in the
			// whole RSP string, header included.
			company = "RSP|1|13-0|0|2008-08-19 22:00:00|103|33|resp=0;cname=Acme Haul;gmtoffs=-5;dstoffs=-4;addr1=100 Example Road;city=Sampletown;postcode=A1A1A1;state=ON;ctry=Canada;auen=1;hosaddr=200 Sample Avenue;city=Testville;postcode=00000;state=MN;ctry=USA";
			//
			if (results != null)
				results.parseResponse(company); 

		} else {
			MobileMessage msg = buildCompanyDetailsRequest(did);
			HttpTPMResults r = sendMobileMessage(msg, true, true, null, true, PROCESS_NONE, false);
			
			// The body is taken only on response code 0. Any other code leaves company empty, and
			// every key is then skipped.
			if (r.getResponseCode() == 0)
				company = r.getRespBody();
			if (results != null)
				results.copyFrom(r);
		}	
		
		// Add recognized params
		appendParameter(ret, company, "cname");
		appendParameter(ret, company, "gmtoffs");
		appendParameter(ret, company, "dstoffs");
		appendParameter(ret, company, "addr1");
		appendParameter(ret, company, "city");
		appendParameter(ret, company, "postcode");
		appendParameter(ret, company, "state");
		appendParameter(ret, company, "ctry");
		appendParameter(ret, company, "auen");
		// HOS address
		appendParameter(ret, company, "hosaddr");
		appendParameter(ret, company, "hoscity");
		appendParameter(ret, company, "hospostcode");
		appendParameter(ret, company, "hosstate");
		appendParameter(ret, company, "hosctry");
		
		//
		return ret;
	}

	// ------------------------------------------------------------------------
	private static void appendParameter(Hashtable<String, String> table, String text, String param) {
		// Takes the text after "param=" up to the next ';', or "" when the key is absent. Empty
		// values are never stored, so callers must test for a missing key and not for an empty
		// string.
		String tmp = StrUtils.getValueStartingWith(text, param + "=", ";", "");
		if (tmp.length() > 0)
			table.put(param, tmp);
	}
	
		
	// ------------------------------------------------------------------------
	/**
	 * Driver requests company details hashtable
	 * @param did
	 */
	private static MobileMessage buildCompanyDetailsRequest(String did) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("cmd=DCOMPANY;did=");  
		sb.append(did);
		//
		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 2, new DTDateTime(), sb.toString());
	}

	
	// ------------------------------------------------------------------------
	/**
	 * Driver requests current vehicle details hashtable
	 * @param did
	 */
	public static Hashtable<String, String> requestVehicleDetails(HttpTPMResults tpmResults, String did, String bdAddress, DTDateTime dateTimeOfTgt) {
		// Like requestCompanyDetails, this returns an empty table on failure and only the listed
		// keys otherwise.
		Hashtable<String, String> ret=new Hashtable<String, String>();
		//
		String vehicleDetails = "";
		
		//
		if (TPMGlobals.isDemo()) {
			// The two-second pause makes demo timing resemble a network round trip.
			vehicleDetails = "RSP|1|13-0|0|2008-08-19 22:00:00|103|20|resp=0;make=Peterbilt;modl=579;year=2011;ownb=Penske;fdo=2011-03-01 08:12:45;leas=1;plate=THE 123;state=ON;ctry=Canada";
			//
			if (tpmResults != null)
				tpmResults.parseResponse(vehicleDetails); 
			//	
			GenUtils.pause(2000);
		} else {
			MobileMessage msg = buildVehicleDetailsRequest(did, bdAddress, dateTimeOfTgt);
			HttpTPMResults r = sendMobileMessage(msg, true, true, null, true, PROCESS_NONE, false);
			
			// The body is used only when the server returned code 0.
			if (r.getResponseCode() == 0)
				vehicleDetails = r.getRespBody();
			if (tpmResults != null)
				tpmResults.copyFrom(r);
		}	
		
		appendParameter(ret, vehicleDetails, "make");
		appendParameter(ret, vehicleDetails, "modl");
		appendParameter(ret, vehicleDetails, "year");
		appendParameter(ret, vehicleDetails, "ownb");
		appendParameter(ret, vehicleDetails, "fdo");
		appendParameter(ret, vehicleDetails, "leas");
		appendParameter(ret, vehicleDetails, "plate");
		appendParameter(ret, vehicleDetails, "state");
		appendParameter(ret, vehicleDetails, "ctry");

		//
		return ret;
	}

	
	// ------------------------------------------------------------------------
	/**
	 * Build the vehicle details request
	 * @param did - driver or string or extract DID on server side
	 * @param bdAddress - vehicle bd address
	 * @param dateTimeOfTgt
	 */
	private static MobileMessage buildVehicleDetailsRequest(String did, String bdAddress, DTDateTime dateTimeOfTgt) {
		
		// Positional format: did, then bdaddr, then the universal form of dateTimeOfTgt.
		// dateTimeOfTgt must be non-null, because toUniversalString is called on it.
		String s = String.format("cmd=VEHICLE;did=%1$s;bdaddr=%2$s;dtgt=%3$s", did, bdAddress, dateTimeOfTgt.toUniversalString());
		
		//
		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), "" + s);
	}
	
	
	// ------------------------------------------------------------------------
	// Send message to get recent driver trip distance fix 
	public static Vector<MobileEvent> requestDriverDistanceFix(HttpTPMResults tpmResults, String did, DTDateTime distanceFixDate) {
		// Returned empty on failure or when no line turns into events.
		Vector<MobileEvent> ret = new Vector<MobileEvent>();
		//
		String distanceFixBody = "";
		
		//
		if (TPMGlobals.isDemo()) {
			distanceFixBody = "RSP|1|13-0|0|2008-08-19 22:00:00|103|20|resp=0;cmd=DF;date=2012-08-02 20:06:59;type=3;fix=203.1;staodo=150537.9;endodo=150741.0;bdaddr=00.A0.96.10.03.93" +
					"\nRSP|1|13-0|0|2008-08-19 22:00:00|103|20|resp=0;cmd=DF;date=2012-08-02 20:06:59;type=3;fix=121.0;staodo=107473.0;endodo=107594.0;bdaddr=00.A0.96.CC.12.01";
			//
			if (tpmResults != null)
				tpmResults.parseResponse(distanceFixBody); 
			//	
			GenUtils.pause(2000);
		} else {
			MobileMessage msg = buildDistanceFixRequest(did, distanceFixDate);
			HttpTPMResults r = sendMobileMessage(msg, true, true, null, true, PROCESS_NONE, false);
			
			// Extract each message
			if (r.getResponseCode() == 0)
				distanceFixBody = r.getRawResponse();
			// Notify result object
			if (tpmResults != null)
				tpmResults.copyFrom(r);
		}	
		// Each reply line is one distance-fix message. Only a code 0 reply is split, so failures
		// give no lines.
		String[] tokens = StrUtils.split(distanceFixBody, '\n');
		//
		int i;
		String line;
		MobileMessage mm;
		Vector<MobileEvent> evts;
		//
		for (i=0; i<tokens.length; i++) {
			line = tokens[i].trim();
			mm = new MobileMessage(line);
			if (mm.isValid()) {
				// Convert the message to driver events
				evts = EventsFactory.extractDriverEvents(mm, did, null);
				// extractDriverEvents may return null for a line it does not accept. Such lines
				// add nothing, and the remaining lines are still read.
				if (evts != null)
					ret.addAll(evts);
			}
		}
		
		//
		return ret;
	}
	
	// ------------------------------------------------------------------------
	/**
	 * Build the driver distance fix request
	 * @param did - driver or string or extract DID on server side
	 * @param distanceFixDate - date of the distance fix
	 */
	private static MobileMessage buildDistanceFixRequest(String did, DTDateTime distanceFixDate) {
		// Only the date part, yyyy-MM-dd, is sent. The time of day in distanceFixDate is dropped.
		String s = distanceFixDate.toString("yyyy-MM-dd");
		//
		return HttpMessage.buildMessage(103, 
									HOS_MSG_REQ, 
									1, 
									new DTDateTime(), 
									"cmd=DDF" +
									";did=" + did + 
									";dfd=" + s + 
									";dtf=1" + 
									";dinf=1");
	}	
	

	// ------------------------------------------------------------------------
	/**
	 * Please note we pass DID to request driver-specific information. 
	 * @param results
	 * @param did
	 * @return
	 */
	public static Vector<Authority> requestAuthorityList(HttpTPMResults results, String did) {
		// Lines are read from the raw reply. Each line's auth= value holds '/'-separated entries,
		// and each entry is a comma-separated list.
		Vector<Authority> ret=new Vector<Authority>();
		//
		String resp = "";
		
		//
		if (TPMGlobals.isDemo()) {
			StringBuffer sb = new StringBuffer();
			//
			sb.append("RSP|1|13-0|0|2011-12-13 21:35:37|103|20|resp=0;auth=2,CheeseCake,CheeseCake Factory/1,CocaCola,CocaCola Bottling Co./3,Costco,Costco Wholesale/7,IBM,IBM Corp./6,KFC,Kentucky Fried Chicken\n");
			sb.append("RSP|1|13-0|0|2011-12-13 21:35:37|103|20|resp=0;auth=10,McD,McDonald's Corp/8,Staples,Business Depot/9,Superstore,Loblaws/5,Acme Haul,Acme Haul Corp\n");
			//
			if (results != null) {
				results.parseResponse(sb.toString()); 
				resp = results.getRawResponse();
			}

		} else {
			MobileMessage msg = buildAuthorityListRequest(did);
			HttpTPMResults r = sendMobileMessage(msg, true, true, null, true, PROCESS_NONE, false);
			
			// Extract each message
			resp = r.getRawResponse();
			// Notify result object
			if (results != null)
				results.copyFrom(r);
		}	
		
        // Extract each message
        String[] lines = StrUtils.split(resp, '\n');

        //
        int i, j;
        String line;
        //
        String authorityLine, friendlyName, officialName;
        // 
        String[] authority;
        String[] authorityTokens;
        // address
        String streetAddress, city, state, pCode, country;
        int authorityId;
        boolean isValid;
        
        //
        for (i=0; i<lines.length; i++) {
        	line = lines[i];

        	//
        	authorityLine = StrUtils.getValueStartingWith(line, "auth=", ";", "");
        	//
        	if (authorityLine.length() > 0) {
        		// Example entry "2,Short,Long Name": id 2, friendly name Short, official name Long
        		// Name. With exactly three tokens the address fields stay empty and isValid is
        		// false.
        		authority = StrUtils.split(authorityLine, '/');
        		//
        		for (j=0; j<authority.length; j++) {
        			authorityTokens = StrUtils.split(authority[j], ',');
        			//
        			authorityId = -1;
        			friendlyName = "";
        			officialName = "";
        			isValid = false;
        			streetAddress = "";
        			city = "";
        			state = "";
        			pCode = "";
        			country = "";
        			//
        			if (authorityTokens.length >= 3) {
        				// A non-numeric id becomes -1, and the check below then drops the entry.
        				authorityId = StrUtils.toInt(authorityTokens[0], -1);
        				friendlyName = authorityTokens[1];
        				officialName = StrUtils.unescapeField(authorityTokens[2]);
        				// The validity flag and the five address fields are read only when at
        				// least nine tokens are present. Eight or fewer leave them at their
        				// defaults.
        				if (authorityTokens.length >= 9) {
        					isValid = StrUtils.toBoolean(authorityTokens[3], false);
        					streetAddress = authorityTokens[4];
        					city = authorityTokens[5];
        					state = authorityTokens[6];
        					pCode = authorityTokens[7];
        					country = authorityTokens[8];
        				}
        			}
        			//
        			if ((authorityId > -1) && StrUtils.hasContent(friendlyName) && StrUtils.hasContent(officialName))
        				ret.addElement(new Authority(authorityId, friendlyName, officialName, isValid, streetAddress, city, state, pCode, country));
        		}
        	}
        }
        
        // Authorities
		return ret;
	}

	
	// ------------------------------------------------------------------------
	/**
	 * Request list of authorities
	 */
	private static MobileMessage buildAuthorityListRequest(String did) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("cmd=AUTHORITY;did=");  
		sb.append(did);
		//
		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 2, new DTDateTime(), sb.toString());
	}

	
	// ------------------------------------------------------------------------
	/**
	 * Request SMS messages
	 * @param did
	 * @return vector of SMS events
	 */
	public static Vector<MEvSMS> requestSMS(HttpTPMResults results, String did) {
		// Stays null in demo mode when no holder is given. extractSMSs then returns an empty
		// vector.
		Vector<MobileMessage> mobileMessages = null;
		
		if (TPMGlobals.isDemo()) {
			StringBuffer sb = new StringBuffer();
			// Demo SMS times use today's local date, so they always look recent.
			String todayDate = TPMGlobals.toLocal(new DTDateTime()).toString("yyyy-MM-dd");
			
			// Messages
			sb.append("RSP|1|13-0|0|2008-10-03 11:12:13|103|33|resp=0;smid=152852;type=2;flag=2;ct=" + todayDate + " 08:00:00;text=Freezing temperatures expected!\n");
			sb.append("RSP|1|13-0|0|2008-10-03 11:12:13|103|33|resp=0;smid=153849;type=2;flag=2;ct=" + todayDate + " 09:12:32;text=Gas $3.79 at BP\n");
			sb.append("RSP|1|13-0|0|2008-10-03 11:12:13|103|33|resp=0;smid=154044;type=1;flag=3;ct=" + todayDate + " 09:17:32;text=Load is ready at Costco\n");
			sb.append("RSP|1|13-0|0|2008-10-03 11:12:13|103|33|resp=0;smid=154078;type=1;flag=1;ct=" + todayDate + " 10:56:28;text=Call dispatch\n");
			sb.append("RSP|1|13-0|0|2008-10-03 11:12:13|103|33|resp=0;smid=154079;type=1;flag=1;ct=" + todayDate + " 14:34:54;text=This is a very very long message by the phone standards\n");
			sb.append("RSP|1|13-0|0|2008-10-03 11:12:13|103|33|resp=0;smid=154553;type=3;flag=1;ct=" + todayDate + " 16:56:19;text=Arrive in time?\n");
			sb.append("RSP|1|13-0|0|2008-10-03 11:12:13|103|33|resp=0;smid=154552;type=4;flag=1;ct=" + todayDate + " 17:11:11;text=Delay reason?\n");
			sb.append("RSP|1|13-0|0|2008-10-03 11:12:13|103|33|resp=0;smid=155020;type=5;flag=1;ct=" + todayDate + " 17:43:58;text=Expected delay?\n");
			// 
			String resp = sb.toString();
			//
			if (results != null) {
				// The demo messages are read back from the holder, so they pass through the same
				// parsing as a live reply.
				results.parseResponse(resp); 
				mobileMessages = results.getRespMessages();
			}
		} else {
			///
			MobileMessage msg = buildSMSRequest(did, 
										Config.getInstance().SMS.getHoursRead(), 
										Config.getInstance().SMS.getHoursUnread());
			// The read and unread hour windows come from the SMS config and are sent as hred and
			// hunr.
			HttpTPMResults r = sendMobileMessage(msg, true, true, null, true, PROCESS_NONE, false);
			// Extract each message
			if (results != null)
				results.copyFrom(r);
			// Copy messages (if any)
			mobileMessages = r.getRespMessages();
		}	
				
		//
		return extractSMSs(mobileMessages, did, true);
    }


	
	// ----------------------------------------------------------------------
	/**
	 * Convert the rows of SMSs (took form message response) to individual events
	 * @param mobileMessages (result has one message per row in the SMS log)
	 * @return vector of SMSs
	 */
	private static Vector<MEvSMS> extractSMSs(Vector<MobileMessage> mobileMessages, String did, boolean createACK) {
		// Never null. An empty vector is returned for a null input or on failure.
		Vector<MEvSMS> smses = new Vector<MEvSMS>();
		
		if (mobileMessages == null)
			return smses;
		
		//
		try {
			MobileMessage msg;
			MEvSMS evt;
			int i;
			StringBuffer sb = new StringBuffer();
			
	        // Extract each SMS
	        for (i=0; i < mobileMessages.size(); i++) {
		        msg = mobileMessages.elementAt(i);
		        
		        // Each SMS is built from the message's date and body. Only events with a positive
		        // smID are kept, so lines without an SMS ID are dropped.
		        evt = new MEvSMS(msg.getDate(), msg.getMsgBody(), (byte) 1);
		        
		        if (evt.getSmID() > 0) {
		        	evt.setDriverID(did);
			        smses.addElement(evt);
			        //
			        if (sb.length() > 0)
			        	sb.append(",");
			        sb.append(evt.getSmID());
		        }
	        }
	        
	        // Create SMS ACK event
	        if (sb.length() > 0) {
	        	// A single ACK event (type 2) lists all kept IDs joined by commas, for example
	        	// "152852,153849". It is created only when at least one SMS was kept, and it uses
	        	// the global driver ID rather than the did argument.
	        	EventUtils.createACKEvent(TPMGlobals.getEventsLog(), 2, TPMGlobals.getDriverID(), sb.toString(), "");
	        }
	        
		} catch (Exception ex) {
			SysLog.add(ex, "extractSMSs"); 
		}
		return smses;
	}

	// ------------------------------------------------------------------------
	/**
	 * Generate "SMS" request message
	 */
	private static MobileMessage buildSMSRequest(String did, int hoursRead, int hoursUnread) {
		// Example: did D1 with windows 24 and 168 gives cmd=DSMS;did=D1;hred=24;hunr=168.
		StringBuffer sb = new StringBuffer();

		sb.append("cmd=DSMS;did=");  
		sb.append(did);
		
		sb.append(";hred=");  
		sb.append(hoursRead);
		sb.append(";hunr=");  
		sb.append(hoursUnread);
		
		//
		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString());
	}
	
	//
	
	// ------------------------------------------------------------------------
	/**
	 * Retrieve trip schedule and extract each definition line
	 * @param results
	 * @param did
	 * @return
	 */
	public static Vector<String> requestTripSchedule(HttpTPMResults results, String did) {
		// Returns the raw definition lines (tripinfo, tripdet1, tripform1 and triptask1 bodies) in
		// reply order, for the trip engine to parse.
		Vector<String> lines = new Vector<String>();
		
		//
		if (TPMGlobals.isDemo()) {
			// The demo lines show the format: details declare fields, forms group detail IDs, and
			// tasks refer to a form and carry values. The tasks use today's date so they fall in
			// the current day.
			lines.addElement("cmd=tripinfo;tdat=2010-04-09;rnam=T134-0700");
			// global parameters
			lines.addElement("cmd=tripdet1;id=10,SCAC Code,2,2,0");
			lines.addElement("cmd=tripdet1;id=11,Trailer ID,2,,,1");
			lines.addElement("cmd=tripdet1;id=12,Seal,2,10,0");
			lines.addElement("cmd=tripdet1;id=13,Completed?,5,1,0");
			lines.addElement("cmd=tripdet1;id=14,Good meal?,5,1,0");
			lines.addElement("cmd=tripdet1;id=15,Hidden,0");
			// multi-entry
			lines.addElement("cmd=tripdet1;id=20,Shipper,2,20,1");
			lines.addElement("cmd=tripdet1;id=21,Destination,2,10,1,1");
			lines.addElement("cmd=tripdet1;id=22,Ship Type,6,1,1,1,A/C/R/Tx/W");
			lines.addElement("cmd=tripdet1;id=23,Weight,3,8,1");
			lines.addElement("cmd=tripdet1;id=24,Certified?,5,1,1");
			lines.addElement("cmd=tripdet1;id=25,Expiry,7,,1");
			lines.addElement("cmd=tripdet1;id=26,MultiHidden,0,,1");
			// readonly for test
			lines.addElement("cmd=tripdet1;id=30,Status,6,,,,On time/Late/Re-routing");
			lines.addElement("cmd=tripdet1;id=31,Date,7");
			lines.addElement("cmd=tripdet1;id=32,Time,8");
			lines.addElement("cmd=tripdet1;id=33,Date/time,9");
			// forms
			lines.addElement("cmd=tripform1;id=1;text=Trip Detail;det=10,11,12,15,20,21,22,23,24,25");
			lines.addElement("cmd=tripform1;id=2;text=Inspection;det=11");
			lines.addElement("cmd=tripform1;id=3;text=Lunch;det=14");
			lines.addElement("cmd=tripform1;id=4;text=Test;det=13,30,31,32,33");
			// tasks (today)
			String todayDate = TPMGlobals.toLocal(new DTDateTime()).toString("yyyy-MM-dd");
			// In a task line, "dv=<detail id>,<values>" uses '!' to separate the entries of a
			// multi-entry detail. "geo=" holds the stop's geometry values.
			lines.addElement("cmd=triptask1;id=10000;rid=300;seq=1;pst=" + todayDate + " 9:00:00;ast=;pet=" + todayDate + " 9:15:00;aet=;text=Pre Trip;form=2;cmet=5;cmpl=0;geo=1,0,0,0");
			lines.addElement("cmd=triptask1;id=10001;rid=300;seq=2;pst=" + todayDate + " 10:00:00;ast=;pet=" + todayDate + " 10:30:00;aet=;text=Acme Haul;form=1;cmet=3;cmpl=2;dv=10,Q5;dv=11,T2354;dv=12,0435;dv=20,ML246!AB440!SHP09;dv=21,D444!D0615!D51;dv=22,P!E!Z;dv=23,550!!290;dv=24,0!1!;dv=25,!!;geo=2,43.52134,-79.68231,43.52132,-79.67595,43.51792,-79.67598,43.51792,-79.68231");
			lines.addElement("cmd=triptask1;id=10002;rid=300;seq=3;pst=" + todayDate + " 12:00:00;ast=;pet=" + todayDate + " 13:30:00;aet=;text=Best Buy;form=1;cmet=3;cmpl=2;dv=10,04;dv=11,;dv=12,45553;dv=20,D020F!B157!D78;dv=21,712!453!;dv=22,S!P!E;dv=23,930!210!;dv=24,0!1!2;dv=25,!!;geo=1,43.51594,-79.68708,280.0");
			lines.addElement("cmd=triptask1;id=10003;rid=300;seq=4;pst=" + todayDate + " 15:45:00;ast=;pet=" + todayDate + " 16:15:00;aet=;text=Costco;form=1;cmet=3;cmpl=2;dv=10,AA;dv=11,T2354;dv=12;4435;dv=20,W930!Q9!R102;dv=21,04025!560!;dv=22,S!U!Y;dv=23,400!5460!230;dv=24,0!0!0;dv=25,!!;geo=2,43.52528,-79.68633,43.52327,-79.68344,43.51962,-79.68756,43.52157,-79.69061");
			lines.addElement("cmd=triptask1;id=10004;rid=300;seq=5;pst=" + todayDate + " 14:00:00;ast=;pet=" + todayDate + " 14:30:00;aet=;text=Lunch;form=3;cmet=5;cmpl=0;");
			lines.addElement("cmd=triptask1;id=10005;rid=300;seq=6;pst=" + todayDate + " 17:00:00;ast=;pet=" + todayDate + " 17:30:00;aet=;text=Acme Haul;form=1;cmet=3;cmpl=2;dv=10,RU;dv=11,T2354;dv=12,55461;dv=20,W6888!CC0!DQP2;dv=21,003!334!;dv=22,P!D!W;dv=23,550!!1000;dv=24,1!1!1;dv=25,!!;geo=2,43.52134,-79.68231,43.52132,-79.67595,43.51792,-79.67598,43.51792,-79.68231");
			lines.addElement("cmd=triptask1;id=10006;rid=300;seq=7;pst=" + todayDate + " 17:45:00;ast=;pet=" + todayDate + " 17:50:00;aet=;text=Test;form=4;cmet=5;cmpl=0;");
			lines.addElement("cmd=triptask1;id=10007;rid=300;seq=8;pst=" + todayDate + " 18:15:00;ast=;pet=" + todayDate + " 18:30:00;aet=;text=Post Trip;form=2;cmet=5;cmpl=0;geo=1,0,0,0");
			//
			if (results != null)
				results.parseResponse("RSP|1|13-0|0|2008-08-19 22:00:00|103|33|resp=0"); 

		} else {
			// The network path has its own try, so a failure logs and returns whatever lines were
			// gathered, possibly none.
			try {
				MobileMessage msg = buildTripRequest(did);
				HttpTPMResults r = sendMobileMessage(msg, true, true, null, true, PROCESS_NONE, false);
				if (results != null)
					results.copyFrom(r);
				if (r != null) {
					// Every response message body is added, in order. If the reply has no
					// messages, nothing is added and the case is logged.
					Vector<MobileMessage> messages = r.getRespMessages(); 
					if (messages != null) {
						MobileMessage msg2;
						Enumeration<MobileMessage> e = messages.elements();
						while (e.hasMoreElements()) {
							msg2 = e.nextElement();
							lines.addElement(msg2.getMsgBody());
						}
					} else {
						SysLog.add("'messages' IS null");
					}
				}
			} catch (Exception ex) {
				SysLog.add(ex, "requestTripSchedule");
			}
		}
    	
		// Done (if no trips will be returned empty list)
		return lines;
	}
	
	// ------------------------------------------------------------------------
	/**
	 * Generate "TRIP" request message
	 */
	private static MobileMessage buildTripRequest(String did) {
		// Example: did D1 gives cmd=TRIPS;did=D1.
		StringBuffer sb = new StringBuffer();
		
		sb.append("cmd=TRIPS;did=");  
		sb.append(did);
		//
		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString());
	}

	
	//
	
	// ------------------------------------------------------------------------
	/**
	 * Request details about last inspection
	 * @param did
	 * @return null if not available, object with content if available
	 */
	public static PreviousInspection requestPreviousVehicleInspection(HttpTPMResults tpmResults, String did, String bdAddr, Trailer trailer) {
		// The holder is filled, but the method returns an object only on success and null
		// otherwise.
		String response = "";
		boolean success=false;
		
		try {
			if (TPMGlobals.isDemo()) {
				DTDateTime now = new DTDateTime();
				
				// The canned reply uses the key=value form that PreviousInspection.fromString
				// reads. Its def= entries are comma-separated lists.
				response = "date=" + now.getDateOffsetByDays(-1).toUniversalString() + ";driver=Sam Rider;type=2;notes=CHECK OIL" +
				";def=1," + now.getDateOffsetByHours(-3) + ",Alex Mechanic,,GLOVE COMPARTMENT" + 
				";def=11," + now.getDateOffsetByHours(-16) + ",Pat Tester,Drive max. 50 mph" +
				";def=12," + now.getDateOffsetByHours(-15) + ",Kim Checker,;def=4,,,";
				//
				if (tpmResults != null)
					tpmResults.parseResponse("RSP|1|13-0|0|2008-08-28 20:40:06|103|20|resp=0;" + response); 
				//
				GenUtils.pause(5000);
				//
				success = true;
			} else {
				// The wait is capped at 30 seconds. A timed-out or failed request ends with
				// success false, and the method returns null.
				HttpTPMResults r = sendMobileMessageWithTimeout(
								buildPreviousVehicleInspectionRequest(did, bdAddr, trailer), 
								null, true, PROCESS_NONE, false, 30); 
				if (tpmResults != null)
					tpmResults.copyFrom(r);
				//
				response = r.getRespBody();
				//
				if (r.getResponseCode() == 0)
					success = true;
				else
					success = false;
			}
		} catch (Exception ex) {
			SysLog.add(ex, "requestPreviousVehicleInspection");
		}
		
		// Extract previous defects
		PreviousInspection ret=null;
		// The PreviousInspection is built and filled from the response body only on success.
		if (success) {
			ret = new PreviousInspection();
			ret.fromString(response);
		}
		return ret;
	}


	
	// ------------------------------------------------------------------------
	/**
	 * Request details about last inspection
	 * @param did
	 * @param trailer 
	 * @param bdAddr 
	 * @return
	 */
	private static MobileMessage buildPreviousVehicleInspectionRequest(String did, String bdAddr, Trailer trailer) {
		StringBuffer sb = new StringBuffer();
		
		// A non-empty bdAddr makes this a tractor request and the trailer is ignored. Otherwise a
		// trailer is described by name, type, plate, state and id. With neither, only cmd and did
		// are sent and the case is logged.
		sb.append("cmd=LASTINSP;did=");  
		sb.append(did);
		//
		if (StrUtils.hasContent(bdAddr)) {
			sb.append(";what=tractor");
			sb.append(";bdaddr=");
			sb.append(bdAddr);
		}
		//
		else if (trailer != null){
			sb.append(";what=trailer");
			sb.append(";trlname=");
			sb.append(trailer.getName());
			sb.append(";trltype=");
			sb.append(trailer.getType());
			sb.append(";trlplate=");
			sb.append(trailer.getPlate());
			sb.append(";trlstate=");
			sb.append(trailer.getState());
			sb.append(";trlid=");
			sb.append(trailer.getId());
		} else {
			SysLog.add("buildPreviousVehicleInspectionRequest - missing params");
		}
		
		//
		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString());
	}


	
	// ------------------------------------------------------------------------
	/**
	 * Request trailers that match input
	 * @return
	 */
	public static RetrievedTrailers requestMatchingTrailers(HttpTPMResults tpmResults, String did, int trlType, String namePart, String platePart) {
		// Returns a RetrievedTrailers with a status even on failure. Trailers are added only when
		// the request succeeded.
		String response = "";
		boolean success=false;
		
		//
		try {
			if (TPMGlobals.isDemo()) {

				// The demo result depends on the longest input: up to 2 characters gives three
				// trailers, 3 gives one, 4 gives status 0 with none, and anything longer gives
				// status 2 with none.
				int len = Math.max(namePart.length(), platePart.length());
				// Up to 2 chars - fetch 3 trailers
				if (len <= 2) {
					response = "stt=1;tl=TT102,TGZ 3465,TX,102,0/TT202,TGU 5001,TX,202,0/TT302,TGZ 2991,TX,302,0";
				// Just 3 chars - fetch 1 trailer 	
				} else if (len <= 3) {
					response = "stt=1;tl=TT102,TGZ 3465,TX,102,0";
				// 4 chars - no results
				} else if (len <= 4) {
					response = "stt=0;tl=";	
				} else {
					response = "stt=2;tl=";	
				}
				
				// Process
				if (tpmResults != null)
					tpmResults.parseResponse("RSP|1|13-0|0|2009-11-24 17:40:06|103|20|resp=0;" + response);
				//
				GenUtils.pause(1000);
				//
				success = true;
			} else {
				HttpTPMResults r = sendMobileMessageWithTimeout(
									buildMatchingTrailersRequest(did, trlType, namePart, platePart), 
									null, true, PROCESS_NONE, false, 30); 

				if (tpmResults != null) {
					tpmResults.copyFrom(r);
				}
				//
				response = r.getRespBody();
				//
				if (r.getResponseCode() == 0)
					success = true;
				else
					success = false;
			}
		} catch (Exception ex) {
			SysLog.add(ex, "requestMatchingTrailers");
		}
		
		//
		RetrievedTrailers ret = new RetrievedTrailers();
		// The status is read before the success check, so a failed request still reports a status.
		// It is 1 when the stt key is absent.
		ret.setStatus(StrUtils.getParseValue(response, "stt", 1));
		//
		if (success) {
			// Extract tl= value from the response
			String tl = StrUtils.getParseValue(response, "tl", "");
			// Extract trailers
			String[] trailers = StrUtils.split(tl, '/');
			// Extract trailer details
			String[] tokens;
			String name, plate, state, id;
			Trailer trailer;
			// Example entry "TT102,TGZ 3465,TX,102,0" gives name TT102, plate "TGZ 3465", state TX
			// and id 102. A fifth token is ignored. Missing tokens leave empty strings, and
			// entries with an empty name are skipped. Every trailer gets the trlType that was
			// requested.
			for (int i=0; i<trailers.length; i++) {
				// Initialize defaults
				plate = "";
				state = "";
				id = "";
				// Extract trailer details
				tokens = StrUtils.split(trailers[i], ',');
				//
				if (tokens.length > 0) {
					name = tokens[0];
					if (StrUtils.hasContent(name)) {
						if (tokens.length > 1) {
							plate = tokens[1];
							if (tokens.length > 2) {
								state = tokens[2];
								//
								if (tokens.length > 3) 
									id = tokens[3];
							}
						}
						//
						trailer = new Trailer(trlType, name, plate, state, id);
						ret.addTrailer(trailer);
					}
				}
			}
		}
		//
		return ret;
	}
	
	// ------------------------------------------------------------------------
	/**
	 * Request trailers matching the name and plate
	 * @param did
	 * @return
	 */
	private static MobileMessage buildMatchingTrailersRequest(String did, int trlType, String name, String plate) {
		// All four trailer keys are always sent, even when name or plate is empty.
		StringBuffer sb = new StringBuffer();
		
		sb.append("cmd=TRAILERS;did=");  
		sb.append(did);
		//
		sb.append(";trltype=");
		sb.append(trlType);
		sb.append(";trlname=");
		sb.append(name);
		sb.append(";trlplate=");
		sb.append(plate);
		sb.append(";trlstate=");
		// The state key is always sent with an empty value.
		sb.append("");
		
		//
		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString());
	}


	// ------------------------------------------------------------------------
	/**
	 * Request route numbers that MATCH input
	 * @return
	 */
	public static RetrievedRouteNumbers requestMatchingRouteNumbers(HttpTPMResults results, String did, String routeNumber) {
		// Follows the same pattern as requestMatchingTrailers: the status is always set, and route
		// numbers are added only on success.
		String response = "";
		boolean success=false;
		
		//
		try {
			if (TPMGlobals.isDemo()) {

				// For inputs of up to 2 characters, the demo makes five random four-digit
				// prefixes, each followed by the input, joined with '/'. Three characters give one
				// such number. Longer inputs give none, with status 0 or 2.
				int len = routeNumber.length();
				// Up to 2 chars - fetch 5 random numbers ending with the input
				if (len <= 2) {
					StringBuffer sb = new StringBuffer();
					//
					sb.append("stt=1;rn=");
					//
					final int num = 5;
					for (int i=0; i<num; i++) {
						if (i > 0)
							sb.append("/");
						sb.append(StrUtils.randomString(4, "0123456789"));
						sb.append(routeNumber);
					}
					
					response = sb.toString();
					SysLog.add(response);
					
				// 3 chars - fetch 1 number
				} else if (len <= 3) {
					response = "stt=1;rn=" + StrUtils.randomString(4, "0123456789") + routeNumber;
				// 4 chars - no results
				} else if (len <= 4) {
					// These demo replies use the key tl, not rn, so the rn lookup below finds
					// nothing and no route numbers are added.
					response = "stt=0;tl=";
				// longer - no results	
				} else {
					response = "stt=2;tl=";	
				}
				
				// Process
				if (results != null)
					results.parseResponse("RSP|1|13-0|0|2009-11-24 17:40:06|103|20|resp=0;" + response);
				//
				GenUtils.pause(2000);
				//
				success = true;
			} else {
				HttpTPMResults r = sendMobileMessageWithTimeout(
									buildMatchingRouteNumbersRequest(did, routeNumber), 
									null, true, PROCESS_NONE, false, 30); 

				if (results != null)
					results.copyFrom(r);

				//
				response = r.getRespBody();
				//
				if (r.getResponseCode() == 0)
					success = true;
				else
					success = false;
			}
		} catch (Exception ex) {
			SysLog.add(ex, "requestMatchingRouteNumbers");
		}
		
		//
		RetrievedRouteNumbers ret = new RetrievedRouteNumbers();
		// Defaults to 1 when the reply has no stt key, as with trailers.
		ret.setStatus(StrUtils.getParseValue(response, "stt", 1));
		//
		if (success) {
			// Extract rn= value from the response
			String tl = StrUtils.getParseValue(response, "rn", "");
			// Extract Route numbers
			String[] rns = StrUtils.split(tl, '/');
			// Extract route number details
			RouteNumber rn;
			// Each '/'-separated entry is parsed by RouteNumber.fromString. Only entries with a
			// non-empty route number are kept.
			for (int i=0; i<rns.length; i++) {
				// Extract route number details
				rn = new RouteNumber();
				rn.fromString(rns[i]);
				//	
				if (StrUtils.hasContent(rn.getRouteNumber())) 
					ret.addRouteNumber(rn);
			}
		}
		//
		return ret;
	}
	
	// ------------------------------------------------------------------------
	/**
	 * Request list of route numbers for the ROUTE NUMBER PART (RNP)
	 * @return
	 */
	private static MobileMessage buildMatchingRouteNumbersRequest(String did, String routeNumberPart) {
		// Example: did D1 and partial input 12 give cmd=ROUTENUMS;did=D1;rnp=12.
		StringBuffer sb = new StringBuffer();
		
		sb.append("cmd=ROUTENUMS;did=");  
		sb.append(did);
		//
		sb.append(";rnp=");
		sb.append(routeNumberPart);
		
		//
		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString());
	}

	

}
