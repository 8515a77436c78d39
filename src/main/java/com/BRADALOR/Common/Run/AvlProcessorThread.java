/*
 * A single background thread wakes every five seconds, or sooner when logout() notifies it, and
 * advances a tick counter by five nominal seconds. On each pass it may store the newest AVL record
 * with a GPS fix and check trip schedule stops, then acts on the operational state. Shell only
 * derives a truck-in-motion flag from speeds. HOS runs login, first-entry setup, HOS rule
 * activation, periodic HOS calculation with violation events, duty status changes, timeout
 * detectors and logout. Driver link only records login and logout events and saves session data.
 * Duty status changes take two steps: selectManualDutyStatus or selectAutoDutyStatus stores a
 * pending status and timestamp, and dutyStatusUpdate later writes events when that status differs
 * from the event log's current one.
 */
package com.BRADALOR.Common.Run;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.BRADALOR.Common.Codrivers;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.Http.EventsSend;
import com.BRADALOR.Common.MEvents.MEvDutyStatus;
import com.BRADALOR.Common.MEvents.MEvRemark;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.HOSRule;
import com.BRADALOR.Common.Modules.ModHOS;
import com.BRADALOR.Common.RT.RTInterface;
import com.BRADALOR.Common.Sound.AppSounds;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Common.Trips.StopsDetector;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.BT.BTDiscovery;
import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.RT.AVLQueue;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.HOS.DayTotals;
import com.BRADALOR.tpMobile.HOS.Rules.HOSCalc;
import com.BRADALOR.tpMobile.HOS.Rules.HOSRulesResults;
import com.BRADALOR.tpMobile.HOS.Rules.iHOSCalcEvents;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.DriverSessionState;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class AvlProcessorThread extends Thread implements iHOSCalcEvents
{
	/*----------------------------------------------------------
	* constants
	--------------------------------------------------------------*/
	private static final String LOG_TAG = "TP3_AvlProcessorThread";


	/**
	 * In the shell state, this many records from the last 15 seconds must reach the speed limit
	 * before the truck counts as moving.
	 */
	private static final int TRUCK_IN_MOTION_AVL_COUNT = 2;
	/**
	 * The intervals are in tick units; each loop adds TICK_TIMER_INTERVAL to the tick. AVL
	 * processing therefore runs on every loop, duty status application every second loop and HOS
	 * recalculation every tenth loop.
	 */
	private static final int AVL_PROCESSING_TIMER_INTERVAL = 5;
	private static final int HOS_RECALCULATION_INTERVAL = 50;
	private static final int DUTY_STATUS_UPDATE_INTERVAL = 10;
	public static final int TICK_TIMER_INTERVAL = 5;

	/**
	 * Look-back window, in seconds, passed to getLatestAVLData when detecting motion in the shell
	 * state.
	 */
	private static final int SHELL_MOTION_DETECTION_TIMESPAN_IN_S = 15;
	/**
	 * Values of m_operationalState. run() switches on them, and setOperationalState selects them.
	 */
	public static final int OPERATIONAL_STATE_SHELL = 0;
    public static final int OPERATIONAL_STATE_HOS = 1;
    public static final int OPERATIONAL_STATE_DRIVER_LINK = 2;

	/*----------------------------------------------------------
	* fields
	--------------------------------------------------------------*/
	private long m_tick = 0;
	/**
	 * Starting one interval below zero makes the first check pass: after the first increment the
	 * tick is 5, and 5 - (-5) = 10 >= 5.
	 */
	private long m_lastAVLProcessTick = -AVL_PROCESSING_TIMER_INTERVAL;
	/**
	 * When true, the HOS branch runs its one-time setup on the next logged-in pass.
	 * setOperationalState sets it again when the state changes.
	 */
	private boolean m_firstEntry = true;
	/**
	 * Cleared after a logout in the HOS state, which skips the whole HOS branch until
	 * enableStateProcessing or setOperationalState sets it again.
	 */
	private boolean m_processState = false;
	/**
	 * Tells whether the pending selection came from automatic detection. The flag is passed to the
	 * duty status event and to the UI callbacks.
	 */
	private boolean m_autoSelectedDutyStatus = false;
	/**
	 * Pending or last selected duty status. The code treats 2 as driving, 3 as on duty and 0 as
	 * off duty. It can differ from the event log's current status until dutyStatusUpdate writes
	 * the change.
	 */
	private int m_selectedDutyStatus = 0;
	/**
	 * Timestamp to put on the next duty status event. Null means the current time when the change
	 * is applied, and the field is cleared after each applied change.
	 */
	private DTDateTime m_dutyStatusTimestampToApply = null;
	/**
	 * Wall-clock time of the last manual or automatic selection. checkChangeDutyStatus measures
	 * its protection window from it.
	 */
	private DTDateTime m_lastDutyStatusChange = null;
	/**
	 * Same negative start as above, so the first logged-in pass applies the selected duty status
	 * at once.
	 */
	private long m_lastDutyStatusUpdateTick = -DUTY_STATUS_UPDATE_INTERVAL;
	/**
	 * Time of the last AVL processing in the HOS state. detectManualMode measures its inactivity
	 * timeout from it.
	 */
	private DTDateTime m_lastAVLDataTimestamp = null;
	/**
	 * Separate start time for the driving-to-on-duty AVL gap check. It is reset after the gap
	 * fires, so one gap triggers only one change.
	 */
	private DTDateTime m_lastAVLDataTimestampForDutyChangeFromDRtoON = null;

	/**
	 * Latch so that an odometer jump is reported once, until setOdometerGapWarned(false) re-arms
	 * it.
	 */
	private boolean m_odometerGapWarned = false;
	private float m_lastOdometer = 0;

	/**
	 * Set when a login is handled. The next HOS calculation uses it to apply force-on-duty and the
	 * login status event. While it is set, big reset callbacks are ignored.
	 */
	private boolean m_isFirstHOSCalculationAfterLogin = false;
	/**
	 * Results of the previous calculation. They are kept so that the first calculation after
	 * midnight can emit the previous day's status.
	 */
	private HOSRulesResults m_previousHOSResults = null;
	/**
	 * Set by login() and logout() from other threads. They are consumed and cleared inside run().
	 */
	private boolean m_login = false;
	private boolean m_logout = false;
	/**
	 * Loop condition. run() sets it true at start and stopRunning() clears it.
	 */
	private boolean m_canRun;
	
	private long m_lastHOSRecalculationTick = -HOS_RECALCULATION_INTERVAL;
	/**
	 * Calculator for the active rule. It is rebuilt on each rule activation, with this thread
	 * registered as its event listener.
	 */
	private HOSCalc m_HOSCalc = null;
	private HOSRule m_HOSRule = null;
	/**
	 * Point in time for the next HOS calculation. Null means now, and the field is cleared after
	 * each calculation.
	 */
	private DTDateTime m_hosCalcDateTime = null;
	/**
	 * Request to re-read the HOS rule on the next logged-in pass. The constructor overrides this
	 * initializer with false, and the first-entry setup requests activation through
	 * makeCurrentHOSRuleActive.
	 */
	private boolean m_activateCurrentHOSRule = true;

	/**
	 * Set when the co-driver passenger seat check selects on duty. While set, the force-on-duty at
	 * login cannot replace that earlier timestamp. It is cleared after each calculation.
	 */
	private boolean m_forceOnAfterOffDutyInPassenserTooLong = false;

	private iUiCallbacks m_uiCallbacks;

	/*----------------------------------------------------------
 	* constructors/intialisers
 	--------------------------------------------------------------*/
	private AvlProcessorThread()
	{
		// The constructor is private, so instances come only from getInstance(). Processing starts
		// enabled.
		m_firstEntry = true;
		m_processState = true;
		m_tick = 0;
		m_autoSelectedDutyStatus = false;

		m_selectedDutyStatus = 0;
		m_dutyStatusTimestampToApply = null;
		m_lastDutyStatusChange = null;
		m_lastDutyStatusUpdateTick = -DUTY_STATUS_UPDATE_INTERVAL;

		m_selectedOffDutyIsInPassengerSeat = false;

		m_lowOnDutyTimeWarned = false;

		m_odometerGapWarned = false;
		m_lastOdometer = 0;

		m_lastHOSRecalculationTick = -HOS_RECALCULATION_INTERVAL;
		m_HOSCalc = null;
		m_HOSRule = null;
		m_hosCalcDateTime = null;
		m_activateCurrentHOSRule = false;

		m_isFirstHOSCalculationAfterLogin = false;
		m_previousHOSResults = null;
		m_login = false;
		m_logout = false;

		m_forceOnAfterOffDutyInPassenserTooLong = false;
		
		// The event log is fetched once here; every event this class writes goes to this instance.
		m_mevLog = TPMGlobals.getEventsLog();
	}

	/*----------------------------------------------------------
	* Methods
	--------------------------------------------------------------*/
	private static AvlProcessorThread m_instance = null;

	private EventsLog m_mevLog;
	
	/**
	 * Creates the single instance lazily under the class lock, so concurrent first calls share one
	 * object.
	 */
	public static synchronized AvlProcessorThread getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new AvlProcessorThread();
		}

		return m_instance;
	}

	/**
	 * The callbacks run on whichever thread calls into this class: mostly the processing thread,
	 * but also callers of the select and manual mode methods. An implementation must pass any UI
	 * work to its own thread.
	 */
	public interface iUiCallbacks
	{
		void onAvlReceived();
		void onTick(long tick);
		void onDutyStatusChanging(int newDutyStatus, boolean auto);
		void onDutyStatusChanged(int newDutyStatus, boolean auto, DTDateTime timestamp);
		void onManualMode(boolean manualModeOn);
		void onManualLocation(DTDateTime timestamp, boolean auto);
        void onAutoLogout();
		void onLogout();
		void onEventsSent();
    }

	/**
	 * Attaches the UI callback, which makes it possible to call some generic UI listener
	 * methods directly from the thread
	 */

	public synchronized void attachUiCallback(Handler uiCallbacks)
	{
		// The Handler passed in must also implement iUiCallbacks; otherwise this cast throws
		// ClassCastException.
		m_uiCallbacks = (iUiCallbacks)uiCallbacks;
	}

	public synchronized void detachUiCallback()
	{
		m_uiCallbacks = null;
	}

	private int m_operationalState = OPERATIONAL_STATE_SHELL;
	private DTDateTime m_operationalStateChangeTime =  DTDateTime.now();

	/**
	 * A real state change re-arms the first-entry setup and restarts the time base used by
	 * detectAutoLogOff. Processing is re-enabled even when the state is unchanged, which resumes
	 * the HOS branch after a logout.
	 */
	public void setOperationalState(int operationalState)
	{
		if (m_operationalState != operationalState)
		{
			m_firstEntry = true;
			m_operationalStateChangeTime =  DTDateTime.now();
		}

		m_operationalState = operationalState;
		enableStateProcessing();
	}
	public int getOperationalState()
	{
		return m_operationalState;
	}

	public void enableStateProcessing()
	{
		m_processState = true;
	}


	/**
	 * The loop ends only after the current wait returns and the pass completes, which can take up
	 * to one tick interval.
	 */
	public void stopRunning()
	{
		m_canRun = false;
	}

	public void run()
	{
		// Holds the last exception caught, only so that it can be logged.
		Exception e = null;

		m_canRun = true;

		try
		{
			while (m_canRun)
			{
				try
				{
					if (!TPMGlobals.isForceRestart())
					{
						// Writes a keep-alive timestamp on each pass, except while a forced
						// restart is pending.
						updateKeepAliveTimestamp();
					}

					synchronized (m_pause)
					{
						// Waits one tick interval unless logout() notifies sooner. The tick still
						// grows by the full interval either way, so it counts passes times five,
						// not exact seconds.
						m_pause.wait(TICK_TIMER_INTERVAL * 1000);
					}

					long tick = incrementTick(TICK_TIMER_INTERVAL);

					// Process AVL Queue
					boolean processAvlQueue = false;
					AVLQueue avlQueue = TPMGlobals.getAVLQueue();
					if ((tick - m_lastAVLProcessTick) >= AVL_PROCESSING_TIMER_INTERVAL)
					{
						m_lastAVLProcessTick = tick;
						// processAvlQueue records whether the queue had data to process. The state
						// branches below act on the queue only when it is true.
						if (avlQueue.shouldProcessData() == true)
						{
							AVLData avlData = avlQueue.lastElementWithValidGPS();
							if (avlData != null)
							{
								RTInterface.checkAddAVLToStorage(avlData);
							}
							processAvlQueue = true;

							// The trip schedule check has its own catch, so a failure there does
							// not skip the state processing.
							try
							{
								if (Config.getInstance().TripSchedule.isActive())
								{
									StopsDetector.checkTripScheduleStops(m_mevLog, avlQueue);
								}
							}
							catch(Exception e2)
							{
								SysLog.add(e2, "AvlProcessorThread.1");
							}
						}
					}

					switch (m_operationalState)
					{
						case OPERATIONAL_STATE_SHELL:
						{
							if (processAvlQueue)
							{
								processAvlQueueForShell(avlQueue);
							}
							break;
						}
						case OPERATIONAL_STATE_HOS:
						{
							// Skipped entirely after a HOS logout, until processing is enabled
							// again.
							if (m_processState)
							{
								//---------------------------------------------
								if (processAvlQueue)
								{
									// The odometer gap check uses the newest record with a valid
									// odometer before the queue is processed for HOS.
									AVLData avlData = avlQueue.lastElementWithValidOdometer();
									if (avlData != null)
									{
										checkWarnOdometerGap(avlData.getOdometer());
									}
									processAvlQueueForHos(avlQueue);
								}
								//---------------------------------------------
								if (m_login == true)
								{
									m_login = false;

									updateDriverSessionState();
									DriverSessionState.getInstance().setLoggedIn(true);
									EventUtils.createLoginEvent(m_mevLog, DriverSessionState.getInstance().getDriverID());
									m_isFirstHOSCalculationAfterLogin = true;
								}
								//---------------------------------------------
								if (DriverSessionState.getInstance().isLoggedIn())
								{
									DTDateTime now = DTDateTime.now();

									//---------------------------------------------
									if (m_firstEntry)
									{
										m_firstEntry = false;
										preProcessDriverLogEvents();
										m_lastAVLDataTimestamp = now;
										m_lastAVLDataTimestampForDutyChangeFromDRtoON = now;
										DriverSessionState.getInstance().setUnexpectedDrivingReported(false);
										TPMGlobals.setTruckInMotion(false);
										setManualMode(Vehicles.getInstance().isManualMode(), -1);
										int dutyStatus = m_mevLog.getCrrDutyStatus();
										Log.d(LOG_TAG, String.format("EventLogDS: DS:%1$d", dutyStatus));
										selectAutoDutyStatus(dutyStatus, DTDateTime.now());
										registerCurrentDS(dutyStatus);
										
										makeCurrentHOSRuleActive();
									}
									//---------------------------------------------
									if ((m_HOSRule == null) || (m_HOSCalc == null) || m_activateCurrentHOSRule)
									{
										m_activateCurrentHOSRule = false;
										activateCurrentHOSRule();
									}
									//---------------------------------------------
									if (m_HOSCalc != null)
									{
										// Recalculates every 50 ticks, or on the next pass after
										// doHosCalculation resets the last recalculation tick.
										if ((tick - getLastHOSRecalculationTick()) >= HOS_RECALCULATION_INTERVAL)
										{
											setLastHOSRecalculationTick(tick);
											performHosCalculation();
										}
									}
									//---------------------------------------------
									if ((tick - getLastDutyStatusUpdateTick()) >= DUTY_STATUS_UPDATE_INTERVAL)
									{
										setLastDutyStatusUpdateTick(tick);
										dutyStatusUpdate(m_mevLog,
												getSelectedDutyStatus(),
												getDutyStatusTimestampToApply(),
												m_autoSelectedDutyStatus);
									}
									//---------------------------------------------
									TPMGlobals.setBluetoothSaveMode(false);
									//---------------------------------------------
									checkAvlGapForDutyStatusChange(now);
									detectManualMode(now);
									detectAutoOffDuty();
									detectAutoLogOff();
									signalWarnings();
									//---------------------------------------------
									// Store the Session state if it is dirty
									if (DriverSessionState.getInstance().isDirty())
									{
										DriverSessionState.getInstance().save();
									}

									// Store the SMS Log if it is dirty
									if (TPMGlobals.SmsLog.isDirty())
									{
										TPMGlobals.SmsLog.store();
									}
									//---------------------------------------------
									// Report calculation tick
									if (m_uiCallbacks != null) {
								        m_uiCallbacks.onTick(tick);
									}

									//---------------------------------------------
									if (m_logout == true)
									{
										m_logout = false;

										//------------------------------------
										if (Config.getInstance().HOS.isSendHOSStatusAtLogout())
										{
											createHOSStatusEvent(DriverSessionState.getInstance().getLastHOSResults());
										}

										int crrDS_v = m_mevLog.getCrrDutyStatus();
										int selDS_v = getSelectedDutyStatus();

										// A selection not yet applied, such as a manual one made
										// less than two passes ago, is written directly so it is
										// not lost at logout.
										if(crrDS_v != selDS_v)
										{
											EventUtils.createDutyStatusEvent(m_mevLog,
													getSelectedDutyStatus(),
													getDutyStatusTimestampToApply(),
													m_autoSelectedDutyStatus);
										}

										if (m_uiCallbacks != null) {
									        m_uiCallbacks.onLogout();
										}

										m_processState = false;
									}
								}//If logged in
							}//If run state

							break;
						}

						// The driver link state does no AVL or HOS processing. It records login
						// and logout with vehicle events carrying the linked RT address and keeps
						// the session and SMS log saved.
						case OPERATIONAL_STATE_DRIVER_LINK:
						{
							//---------------------------------------------
							if (m_login == true)
							{
								m_login = false;

								updateDriverSessionState();
								DriverSessionState.getInstance().setLoggedIn(true);
								EventUtils.createLoginEvent(m_mevLog, DriverSessionState.getInstance().getDriverID());
								// The vehicle event at login is stamped with the time the login
								// process started, not with the current time.
								EventUtils.createVehicleEvent(m_mevLog, TPMGlobals.getLoginProcessStart(), 1, TPMGlobals.getLinkedRT().getRTAddress());
							}
							//---------------------------------------------
							if (DriverSessionState.getInstance().isLoggedIn())
							{
								TPMGlobals.setBluetoothSaveMode(false);
								//---------------------------------------------
								// Store the Session state if it is dirty
								if (DriverSessionState.getInstance().isDirty())
								{
									DriverSessionState.getInstance().save();
								}
								// Store the SMS Log if it is dirty
								if (TPMGlobals.SmsLog.isDirty())
								{
									TPMGlobals.SmsLog.store();
								}

								//---------------------------------------------------
								synchronized (this)
								{
									// Report calculation tick
									if (m_uiCallbacks != null) {
								        m_uiCallbacks.onTick(tick);
									}
								}

								//---------------------------------------------
								if (m_logout == true)
								{
									m_logout = false;

									EventUtils.createVehicleEvent(m_mevLog, DTDateTime.now(), 2, TPMGlobals.getLinkedRT().getRTAddress());
									EventUtils.createLogoutEvent(m_mevLog, DriverSessionState.getInstance().getDriverID());
									// Pending events are sent and a logout ping is issued in the
									// background before the UI is told.
									EventsSend.backgroundSendPendingEvents(0);
									HttpTPMSend.backgroundCustomPING("LOGOUT", "", m_mevLog, 0);
									synchronized (this)
									{
										if (m_uiCallbacks != null) {
									        m_uiCallbacks.onLogout();
										}
									}

									// Unlike the HOS branch, this branch marks the session logged
									// out itself and leaves m_processState unchanged.
									DriverSessionState.getInstance().setLoggedIn(false);
								}
							}//If logged in

							break;
						}

					}//switch (m_operationalState)

					// Save the logger
					if (TPMGlobals.isDirty())
					{
						TPMGlobals.save();
					}
				} catch (Exception ee)
				{
					e = ee;
					SysLog.add(e, "AvlProcessorThread");
				}
			}
		}
		finally
		{
			// Unregisters from the calculator when the loop ends, even after an uncaught error.
			if (m_HOSCalc != null)
			{
				m_HOSCalc.removeHOSCalcEvents(this);
			}
		}

	}

	/**
	 * Writes a duty status change only when dutyStatus differs from the log's current status. The
	 * change brings an odometer event and, if configured, a location remark or manual location
	 * prompt plus an arrival/departure event. It then schedules a HOS recalculation at the change
	 * time and notifies the UI.
	 */
	public void dutyStatusUpdate( EventsLog mevLog,
			int dutyStatus,
			DTDateTime dutyStatusTimestampToApply,
			boolean autoChanged )
	{

		if (mevLog != null)
		{
			int crrDutyStatus = mevLog.getCrrDutyStatus();
			if (crrDutyStatus != dutyStatus)
			{
				// The same timestamp, defaulting to now, is used for every event of this change
				// and for the recalculation.
				if (dutyStatusTimestampToApply == null)
				{
					dutyStatusTimestampToApply = DTDateTime.now();
				}

				EventUtils.createDutyStatusEvent(mevLog, dutyStatus, dutyStatusTimestampToApply, autoChanged);
				registerCurrentDS(dutyStatus);

				AVLData avlData = null;
				String bdAddr = TPMGlobals.getLinkedRT().getRTAddress();

				// An automatic change prefers the record captured by precise change detection, so
				// the odometer matches the moment motion changed. Otherwise the most recent AVL
				// record and its address are used.
				if (autoChanged)
				{
					avlData = TPMGlobals.getRecentDSChangeAVLData();
					bdAddr = TPMGlobals.getDSChangeAVLBdAddr();
				}

				if (avlData == null)
				{
					avlData = TPMGlobals.getRecentAVLData();
					bdAddr = TPMGlobals.getLastAVLBdAddr();
				}

				if (avlData != null)
				{
					EventUtils.createOdometerEvent(mevLog, avlData.getOdometer(), dutyStatusTimestampToApply, bdAddr, true);
				}

				if (Config.getInstance().HOS.getAutoDrivingDSRemarks())
				{
					float lat = TPMGlobals.getDSLocationLatitude();
					float lon = TPMGlobals.getDSLocationLongitude();

					String locDescr = TPMobileApp.getContext().getString(R.string.hos_dschg_loc_unknown);
					if (StrUtils.hasContent(TPMGlobals.getDSLocationText()))
					{
						locDescr = TPMGlobals.getDSLocationText();
					}

					// The manual location path is taken only when enabled and the AVL data has no
					// position: no record, or coordinates of zero.
					if (Config.getInstance().HOS.isEnableDSManualLocation() &&
							((avlData == null) ||
							(GenUtils.isSimilar(avlData.getLatitude(), 0.0) &&
							 GenUtils.isSimilar(avlData.getLongitude(), 0.0))))
					{
						// For a non-driving status with no stored location text and zero stored
						// coordinates, the UI is asked for a location and no remark is written
						// here. In every other case the remark is written with the stored values.
						if ((dutyStatus != 2) &&
							(StrUtils.hasContent(TPMGlobals.getDSLocationText()) == false) &&
							GenUtils.isSimilar(lat, 0.0) &&
							GenUtils.isSimilar(lon, 0.0))
						{
							synchronized (this)
							{
								if (m_uiCallbacks != null) {
									m_uiCallbacks.onManualLocation(dutyStatusTimestampToApply, autoChanged);
								}
							}
						}
						else
						{
							EventUtils.createRemarkEvent_DSChange(mevLog,
									dutyStatusTimestampToApply,
									avlData,
									autoChanged,
									lat,
									lon,
									locDescr);
						}
					}
					else
					{
						EventUtils.createRemarkEvent_DSChange(mevLog,
								dutyStatusTimestampToApply,
								avlData,
								autoChanged,
								lat,
								lon,
								locDescr);
					}

					if (Config.getInstance().HOS.isCreateArrivalsDepartures())
					{
						// The route type is 2 for a change to driving and 1 otherwise. The last
						// argument is 2 for automatic changes and 1 for manual ones.
						int routeType = (dutyStatus == 2 ? 2 : 1);

						EventUtils.createArrivalDepartureEvent( mevLog,
								dutyStatusTimestampToApply,
								avlData,
								routeType,
								(autoChanged ? 2 : 1)
							);

					}

					//==========================================================================
					TPMGlobals.setDSChangeAVLData(null, "");
					//==========================================================================
				}

				//==========================================================================
				// in case user selected Off-duty - reset the m_selectedOffDutyIsInPassengerSeat
				if (m_selectedOffDutyIsInPassengerSeat)
				{
					// The passenger seat remark is written only if the log now shows status 0. The
					// flag is cleared in every case.
					if (m_mevLog.getCrrDutyStatus() == 0)
					{
						EventUtils.createRemarkEvent_TypeDetail(dutyStatusTimestampToApply,
							m_mevLog, 3, 60,
							"Co-Driver In Passenger Seat"); // todo: replace with string constant
					}
					m_selectedOffDutyIsInPassengerSeat = false;
				}
				//==========================================================================

				setHosCalcDateTime(dutyStatusTimestampToApply);
				doHosCalculation();

				// Only the timestamp is cleared; m_selectedDutyStatus keeps its value, which now
				// matches the log, so later updates find nothing to write.
				m_dutyStatusTimestampToApply = null;

				//==========================================================================

				AppSounds.play(1, "Duty Status change");

				Log.d(LOG_TAG, String.format("DSChanged: DS:%1$d Time:%2$s", dutyStatus, dutyStatusTimestampToApply.toString()));

				synchronized (this)
				{
					if (m_uiCallbacks != null) {
						m_uiCallbacks.onDutyStatusChanged(dutyStatus, m_autoSelectedDutyStatus, dutyStatusTimestampToApply);
					}
				}
			}
		}
	}

	public synchronized void registerCurrentDS(int crrDS)
	{
        // Publishes the current status and driver ID in the custom AVL data; for status 3 the text
        // starts with "ds=3;did=".
        BTConfig.setCustomAVLData("ds=" + crrDS + ";did=" + TPMGlobals.getDriverID());
	}

	/**
	 * Implementation for SHELL
	 *  Goal: Detects driving motion (to UI)
	 *
	 */
	private void processAvlQueueForShell(AVLQueue avlQueue)
	{
		// Motion detection in the shell needs both premium features and a positive speed limit for
		// driving without login.
		if (!Config.getInstance().Shell.hasPremiumFeatures() || !TPMGlobals.isPremiumAllowed())
		{
			return;
		}

		int checkSpeedLimit = Config.getInstance().Shell.getSpeedLimitNoLogin();
		if (checkSpeedLimit <= 0)
		{
			return;
		}

		boolean rtInMotion = false;
		try
		{
			int motionCount = 0;
			// Example: with a limit of 10 and parsed speeds 12, 8 and 15 in the last 15 seconds,
			// two records qualify, so the truck counts as moving.
			List<AVLData> avlToCheck = avlQueue.getLatestAVLData(SHELL_MOTION_DETECTION_TIMESPAN_IN_S);

			for (AVLData avlDataToCheck : avlToCheck)
			{
				if(avlDataToCheck.isParsedOk())
				{
					float spd = avlDataToCheck.getGreaterSpeed();
					if (spd >= checkSpeedLimit)
					{
						motionCount++;
					}
				}
			}

			rtInMotion = (motionCount >= TRUCK_IN_MOTION_AVL_COUNT);
		}
		catch (Exception ex)
		{
			// On an exception rtInMotion stays false, so the motion flag is cleared.
			SysLog.add(ex, "postProcessAvlQueue");
		}

		//-- Set RTInMotion state
		TPMGlobals.setTruckInMotion(rtInMotion);
	}

	/**
	 * Implementation for HOS
	 *  Creates odometer events when needed, checks for automatic duty status
	 *  changes and leaves manual mode once AVL data arrives.
	 */
	private void processAvlQueueForHos(AVLQueue avlQueue)
	{
		//---------------------------------------------
		// When have avl: Check for create odometer event
		try
		{
			// The odometer check and the duty status check each have their own catch, so a failure
			// in one does not skip the other.
			AVLData avlData = avlQueue.lastValidElement();
			if (avlData != null)
			{
				checkCreateOdometerEvent(avlData, avlQueue.getBdAddr());
			}
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "processAVL.1");
		}
		//---------------------------------------------
        try
		{
            DTDateTime lastDSEventTimestamp = null;
            MEvDutyStatus crrDSEvent = m_mevLog.getCrrDutyStatusEvent();
            
            // The current duty status event's time is passed on, so a precise change point that is
            // not newer than it is ignored.
            if (crrDSEvent != null)
            {
            	lastDSEventTimestamp = crrDSEvent.getTimestamp();
            }
			
            checkChangeDutyStatus(avlQueue, lastDSEventTimestamp);
            
			DTDateTime now = DTDateTime.now();
			// Both AVL timers restart only after the duty status check, on each processed queue.
			// This keeps manual mode and the driving AVL gap from firing while data keeps
			// arriving.
			m_lastAVLDataTimestamp = now;
			m_lastAVLDataTimestampForDutyChangeFromDRtoON = now;

			// If in manual mode, we now have an avl, so go out of manual mode
			if (Vehicles.getInstance().isManualMode())
			{
				setManualMode(false, -1);
			}

			synchronized (this)
			{
				if (m_uiCallbacks != null) {
					m_uiCallbacks.onAvlReceived();
				}
			}
		}
        catch (Exception ex)
        {
            SysLog.add(ex, "processAVL.2");
        }

	}

	/**
	 * Adds an odometer event when there is none yet, when the local date changed, or when more
	 * than three hours passed. After the pre-trip inspection one is also added at minute 50 or
	 * later of the hour if more than 30 minutes passed. Readings of zero or less are ignored.
	 */
	private void checkCreateOdometerEvent(AVLData avlData, String bdAddr)
	{
		if ((avlData == null) || (avlData.getOdometer() <= 0)) return;

		boolean createNeeded = false;

		DTDateTime lastDate = Vehicles.getInstance().getLastOdometerEventDate();

		if (lastDate == null)
		{
			createNeeded = true;
		}
		else
		{
			DTDateTime nowDate = new DTDateTime();
			DTTimeSpan span = new DTTimeSpan( nowDate, lastDate);

			DTDateTime lastLocalDate = TPMGlobals.toLocal(lastDate);
			DTDateTime nowLocalDate = TPMGlobals.toLocal(nowDate);

			// Different days
			if (lastLocalDate.isSameDate(nowLocalDate) == false) createNeeded = true;

			// Pre-trip-inspection: NOT Add odometer more than each half an hour at :50 minutes
			if ((createNeeded == false) && Vehicles.getInstance().isPreInspectionDone())
			{
				// Example: last event 10:05, now 10:52 on the same date with the inspection done;
				// the minute is at least 50 and 47 > 30 minutes have passed, so an event is
				// created. At 10:30 neither rule applies.
				if (nowDate.getMinute() >= 50)
				{
		        	if( span.getTotalMinutes() > 30)
					{
						createNeeded = true;
					}
				}
			}

			// Not more than each 3 hours
			if ((createNeeded == false) && (span.getTotalMinutes() > (3 * 60)))
			{
				createNeeded = true;
			}
		}

		if (createNeeded)
		{
			EventUtils.createOdometerEvent(m_mevLog, avlData, bdAddr, true);
		}
	}

	/**
	 * Checks the latest AVL data for motion and selects an automatic duty
	 * status change when the configured thresholds are reached.
	 */
	private void checkChangeDutyStatus(AVLQueue avlQueue, DTDateTime lastDSEventTimestamp)
	{
		try
		{
			//==============================================================
			TPMGlobals.setDSChangeAVLData(null, "");
			//==============================================================

			int dutyStatus = getSelectedDutyStatus();
			// While driving the check looks for stops that lead to on duty (3); otherwise it looks
			// for motion that leads to driving (2).
			boolean dutyStatusIsDriving = false;
			if(dutyStatus == 2) dutyStatusIsDriving = true;

			DTDateTime nowDT = new DTDateTime();

			final ModHOS hosSettings = Config.getInstance().HOS;
			int changeProtectionSeconds = hosSettings.getAutoDSChangeProtectionSecs();

			int motionSecondsForOnDuty = hosSettings.getAutoDSChangeTimeDR();
			int stopSecondsForDriving = hosSettings.getAutoDSChangeTimeON();

			float motionRatioForOnDuty = hosSettings.getAutoDSChangeThresholdON();
			float motionRatioForDriving = hosSettings.getAutoDSChangeThresholdDR();

			int minSpeedRequired = hosSettings.getAutoDSDriveMinSpeedRequired();
			float minSpeedRatioForDriving = hosSettings.getAutoDSDriveSpeedThreshold();

			float MIN_GPS_SPEED_TO_CONSIDER = hosSettings.getMinGPSSpeedRegardedAsMotion();
			float MIN_ECM_SPEED_TO_CONSIDER = hosSettings.getMinECMSpeedRegardedAsMotion();

			boolean regardGPS = false;
			boolean regardECM = false;
			boolean preciseDSChanging = false;

			regardGPS = hosSettings.getAutoDutyStatusChangeRegardGPS();
			regardECM = hosSettings.getAutoDutyStatusChangeRegardECM();
			preciseDSChanging = hosSettings.getPreciseDutyStatusChanging();

			// motionSecondsForOnDuty == zero means auto-status immediate alteration to DRIVING is disabled
			// stopSecondsForDriving == zero means auto-status immediate alteration to ON is disabled
			if ((regardGPS == false) && (regardECM == false) ||
				((dutyStatusIsDriving == true) && (stopSecondsForDriving == 0)) ||
				((dutyStatusIsDriving == false) && (motionSecondsForOnDuty == 0)))
			{
				return;
			}

			// check if there are enough records with speed over defined threshold
			int secondsToLookBack = (dutyStatusIsDriving ? stopSecondsForDriving : motionSecondsForOnDuty);
			// The window is at least one sampling period. numRequired is the number of samples it
			// should hold, so missing samples lower every ratio: a 60 s window at 5 s sampling
			// expects 12, and 8 stored records give at most 8/12 = 0.67.
			if (secondsToLookBack < avlQueue.getSamplingRate()) secondsToLookBack = avlQueue.getSamplingRate();

			List<AVLData> avlToCheck = avlQueue.getLatestAVLData(secondsToLookBack);

			int motionRecords = 0;
			int stopRecords = 0;
			int gpsRecords = 0;
			int speedRecords = 0;

			float minECMSpeed = 1000;
			float minGPSSpeed = 1000;

			DTDateTime preciseDSChangeDate = null;

			int numRequired = secondsToLookBack / avlQueue.getSamplingRate();

			for (int i = 0; i < avlToCheck.size(); i++)
			{
				try
				{
					AVLData avlDataToCheck = avlToCheck.get(i);
					//-----------------------------------------------------
					if(avlDataToCheck != null)
					{
						float gpsSpeed = 0;
						float ecmSpeed = 0;
						float combSpeed = 0;
						if(avlDataToCheck.isParsedOk())
						{
							//-----------------------------------------
							float gpsSpeedRaw = Math.abs(avlDataToCheck.getGPSSpeed());
							//-----------------------------------------
							if (minECMSpeed > avlDataToCheck.getECMSpeed())	minECMSpeed = avlDataToCheck.getECMSpeed();
							if (minGPSSpeed > gpsSpeedRaw)	minGPSSpeed = gpsSpeedRaw;
							//-----------------------------------------
							if (regardECM) ecmSpeed = avlDataToCheck.getECMSpeed();    //-- if ECM is supported take ECM speed - otherwise let GPS speed decide
							if (regardGPS && avlDataToCheck.hasValidGPS()) gpsSpeed = gpsSpeedRaw;
							//-----------------------------------------
							if (ecmSpeed < MIN_ECM_SPEED_TO_CONSIDER) ecmSpeed = 0;
							if (gpsSpeed < MIN_GPS_SPEED_TO_CONSIDER) gpsSpeed = 0;
							//-----------------------------------------
							combSpeed = Math.max( ecmSpeed, gpsSpeed );
							//-----------------------------------------
							boolean dtecInMotion = (combSpeed  >= 0.01);
							//-----------------------------------------
							if (dtecInMotion)
							{
								motionRecords++;
							}
							else
							{
								stopRecords++;
							}

							if (regardGPS && avlDataToCheck.hasValidGPS())
							{
								gpsRecords++;
							}

							// speedRecords feeds the minimum speed rule, which is used only when
							// minSpeedRequired is above zero.
							if (combSpeed >= minSpeedRequired)
							{
								speedRecords++;
							}

							// In precise mode the first record, in list order, whose motion state
							// disagrees with the current status gives the timestamp to apply. That
							// record is also captured for the odometer event.
							if (preciseDSChanging)
							{
								if (dtecInMotion != dutyStatusIsDriving)
								{
									if (preciseDSChangeDate == null)
									{
										preciseDSChangeDate = avlDataToCheck.getDateTime();
										// existence of preciseDSChangeDate can trigger pre-trip-inspection, to avoid trigger it with each avl - verify it is newer than last DS change

										if ((preciseDSChangeDate != null) && (lastDSEventTimestamp != null) && (preciseDSChangeDate.isLessEq(lastDSEventTimestamp)))
										{
											preciseDSChangeDate = null;
										}
										if (preciseDSChangeDate != null)
										{
											TPMGlobals.setDSChangeAVLData(avlDataToCheck, avlQueue.getBdAddr());
										}
									}
								}
							}
						}//parsed ok
					}
				}
				catch (Exception ex)
				{
					SysLog.add(ex, "checkChangeDutyStatusForLoop index=" + i + ", size=" + avlToCheck.size());
				}
			}

			// Example: 9 moving records out of 12 expected give a motion ratio of 0.75.
			float motionRatio = (float)motionRecords / numRequired;
			float stopRatio = (float)stopRecords / numRequired;
			float minSpeedRatio = (float)speedRecords / numRequired;

			Log.d(LOG_TAG, String.format("MotionRatio:%1$.2f StopRatio:%2$.2f minSpeedRatio:%3$.2f", motionRatio, stopRatio, minSpeedRatio));

			// The motion flag is updated before the protection check, so it stays current even
			// while changes are blocked.
			TPMGlobals.setTruckInMotion((motionRatio >= motionRatioForDriving) || ((minSpeedRequired > 0) && (minSpeedRatio >= minSpeedRatioForDriving)));

			//-----------------------------------
			// Protection timing based on DS
			if (getLastDSChangeTimestamp() != null)
			{
				DTTimeSpan timeSpan = new DTTimeSpan(nowDT, getLastDSChangeTimestamp());

				if (timeSpan.getTotalSeconds() <= changeProtectionSeconds)
				{
					return;
				}
			}

			boolean autoChangeEnabled = true;
			// When configured, automatic changes wait for the pre-trip inspection.
			if (Config.getInstance().HOS.isInspRequiredForAutoChanges() && (Vehicles.getInstance().isPreInspectionDone() == false))
			{
				autoChangeEnabled = false;
			}

			if (dutyStatusIsDriving)
			{
				// Example with an ON threshold of 0.8 and 12 expected samples: the stop ratio must
				// exceed 0.2 (3 stops give 0.25), and, unless ECM is regarded, more than 9.6
				// records need a valid GPS fix, so at least 10.
				if (autoChangeEnabled && (stopRatio > (1 - motionRatioForOnDuty)) &&
					(regardECM || (gpsRecords > (numRequired * motionRatioForOnDuty))))
				{
					Log.d(LOG_TAG, "AvlProcess: DS:3");
					selectAutoDutyStatus(3, preciseDSChangeDate);
				}
			}
			else
			{
				if ((autoChangeEnabled) &&
					((motionRatio >= motionRatioForDriving) || ((minSpeedRequired > 0) && (minSpeedRatio >= minSpeedRatioForDriving))))
				{
					Log.d(LOG_TAG, "AvlProcess: DS:2");
					selectAutoDutyStatus(2, preciseDSChangeDate);
				}
			}

		}
		catch (Exception ex)
		{
			SysLog.add(ex, "checkChangeDutyStatus");
		}
	}


	/**
	 * Checks the HOS results for new violations and generates the
	 * appropriate violation events.
	 */
	private void checkForViolations(HOSRulesResults hosResults)
	{
		DriverSessionState session = DriverSessionState.getInstance();

		DTDateTime viol = hosResults.getInViolationTime(9);

		if (viol != null)
		{
			session.setInViolationTime(9, viol);

			DTDateTime alerted = session.getViolationReportedTime(9);

			if ((alerted == null) || (alerted.isLess(viol)))
			{
				session.setViolationReportedTime(9, viol);

				EventUtils.createDebugEvent(m_mevLog, String.format("HOSCalc: break=%1$d maxbreak=%2$d :EventCount=%3$d",
						hosResults.getConsecSecondsSinceLastBreak(),
						hosResults.getRuleMaxTimeBeforeBreakRequiredSeconds(),
						m_mevLog.getCount()));

				EventUtils.createExceptionEventViol(m_mevLog,
						0,
						9,
						viol,
						getCurrentHOSRulesID());

				String msg = TPMobileApp.getContext().getString(R.string.hos_new_violation_no_rest_break);

				SysLog.add(SysLog.SL_DBG, msg);
				AppSounds.play(0, msg);
			}
		}

		viol = hosResults.getInViolationTime(0);

		if (viol != null)
		{
			session.setInViolationTime(0, viol);

			DTDateTime alerted = session.getViolationReportedTime(0);

			if ((alerted == null) || (alerted.isLess(viol)))
			{
				session.setViolationReportedTime(0, viol);
				EventUtils.createDebugEvent(m_mevLog, String.format("HOSCalc: drive=%1$d maxdrive=%2$d adverse=%3$s :EventCount=%4$d",
						hosResults.getTotalDriveSeconds(),
						hosResults.getRuleEffectiveMaxTotalDriveSeconds(),
						(hosResults.areAdverseConditionsOn() ? "true" : "false"),
						m_mevLog.getCount()));

				EventUtils.createExceptionEventViol(m_mevLog,
						0,
						0,
						viol,
						getCurrentHOSRulesID());

				String msg = TPMobileApp.getContext().getString(R.string.hos_new_violation_drive_time_11h,
						hosResults.getRuleEffectiveMaxTotalDriveSeconds() / DTUtils.SECONDS_PER_HOUR);

				SysLog.add(SysLog.SL_DBG, msg);
				AppSounds.play(0, msg);
			}
		}

		viol = hosResults.getInViolationTime(1);

		if (viol != null)
		{
			session.setInViolationTime(1, viol);

			DTDateTime alerted = session.getViolationReportedTime(1);

			if ((alerted == null) || (alerted.isLess(viol)))
			{
				session.setViolationReportedTime(1, viol);

				EventUtils.createDebugEvent(m_mevLog, String.format("HOSCalc: shorton=%1$d maxshorton=%2$d bigday=%3$s :EventCount=%4$d",
					hosResults.getEffectiveShortOnDutySeconds(),
					hosResults.getRuleEffectiveMaxShortOnDutySeconds(),
					(hosResults.isBigDayOn() ? "true" : "false"),
					m_mevLog.getCount()));

				EventUtils.createExceptionEventViol(m_mevLog,
					0,
					1,
					viol,
					getCurrentHOSRulesID());

				String msg = TPMobileApp.getContext().getString(R.string.hos_new_violation_short_onduty_14h,
						hosResults.getRuleEffectiveMaxShortOnDutySeconds() / DTUtils.SECONDS_PER_HOUR);

				SysLog.add(SysLog.SL_DBG, msg);
				AppSounds.play(0, msg);
			}
		}

		viol = hosResults.getInViolationTime(2);

		if (viol != null)
		{
			session.setInViolationTime(2, viol);

			DTDateTime alerted = session.getViolationReportedTime(2);

			if ((alerted == null) || (alerted.isLess(viol)))
			{
				session.setViolationReportedTime(2, viol);

				String last34 = "N/A";
				// The last big reset, if any, is logged in universal time; with no resets the text
				// is "N/A".
				Vector<DTDateTime> resets = hosResults.getBigResets();
				if (resets.size() > 0)
				{
					last34 = TPMGlobals.fromLocal(resets.elementAt(resets.size()-1)).toUniversalString();
				}

				EventUtils.createDebugEvent(m_mevLog, String.format("HOSCalc: longon=%1$d maxlongon=%2$d last34rst=%3$s :EventCount=%4$d",
					hosResults.getTotalLongOnDutySeconds(),
					hosResults.getRuleMaxTotalLongOnDutySeconds(),
					last34,
					m_mevLog.getCount()));

				EventUtils.createExceptionEventViol(m_mevLog,
					0,
					2,
					viol,
					getCurrentHOSRulesID());

				String msg = TPMobileApp.getContext().getString(R.string.hos_new_violation_long_onduty_7d,
						hosResults.getRuleMaxTotalLongOnDutySeconds() / DTUtils.SECONDS_PER_DAY);

				SysLog.add(SysLog.SL_DBG, msg);
				AppSounds.play(0, msg);
			}
		}

		//------------------------------------------------------
		if (hosResults.getHOSRules().getCalcId() == 1)
		{
			for (int ix = 3; ix <= 14; ix++)
			{
				viol = hosResults.getInViolationTime(ix);

				if (viol != null)
				{
					session.setInViolationTime(ix, viol);

					DTDateTime alerted = session.getViolationReportedTime(ix);

					if ((alerted == null) || (alerted.isLess(viol)))
					{
						session.setViolationReportedTime(ix, viol);

						EventUtils.createExceptionEventViol(m_mevLog,
								0,
								ix,
								viol,
								getCurrentHOSRulesID());

						String msg = TPMobileApp.getContext().getString(R.string.hos_new_violation_number, ix);

						SysLog.add(SysLog.SL_DBG, msg);
						AppSounds.play(0, msg);
					}
				}
			}
		}
		//------------------------------------------------------

		//============================================================
		// Warn low on duty time (before warning, check if thershold is reached)
		int onDutyLeft = DTUtils.getRoundedMinutes(hosResults.getOnDutySecondsLeft());
		// Remaining on-duty time is rounded to minutes and clamped at zero before the low-time
		// check.
		if (onDutyLeft < 0)
		{
			onDutyLeft = 0;
		}

		checkWarnOnDutyTimeLeft(onDutyLeft);
		//============================================================
	}


	/**
	 * A HOS rules event in the event log overrides the configured rule; a negative ID means there
	 * is none.
	 */
	public synchronized int getCurrentHOSRulesID()
	{
		// Check if we have a last events overriding the hosrules
		int rulesID = m_mevLog.getLastHOSRulesID();

		// If no HOSRules event in event log, get id from config
		if (rulesID < 0)
		{
			rulesID = Config.getInstance().HOS.getActiveRuleId();
		}

		return rulesID;
	}


	/**
	 * Latch for the one-time low on-duty event. It is reset when the remaining time is above the
	 * limit again.
	 */
	private boolean m_lowOnDutyTimeWarned;
	/**
	 * Returns whether a low on-duty warning applies. A limit of zero or less turns it off, and no
	 * time left gives true without an event. Within the limit the exception event and sound happen
	 * once per latch. They can also be held back while the selected status is neither 2 nor 3.
	 * Example: limit 60 and 45 left gives a warning; 70 left re-arms the latch.
	 */
	private boolean checkWarnOnDutyTimeLeft(int onDutyLeft)
	{
		boolean doWarn = false;
		int warnHours = Config.getInstance().HOS.getWarnOnDutyTimeLeftLimit();

		if (warnHours <= 0)
		{
			doWarn = false;
		}
		else if (onDutyLeft <= 0)
		{
			doWarn = true;
		}
		else if (onDutyLeft <= warnHours)
		{
			doWarn = true;

			boolean doWarnAudibleAndServer = true;

			if (Config.getInstance().HOS.isWarnOnDutyTimeLeftOnlyDuringONorDR())
			{
				if ((getSelectedDutyStatus() != 2) &&
					(getSelectedDutyStatus() != 3))
				{
					doWarnAudibleAndServer = false;
				}
			}

			if (doWarnAudibleAndServer && (m_lowOnDutyTimeWarned == false))
			{
				m_lowOnDutyTimeWarned = true;
				// Report low on ON duty time for the first time only

				EventUtils.createExceptionEvent(m_mevLog,
						7,
						4);

				AppSounds.play(6, "On Duty time left low");
			}
		}
		else
		{
			m_lowOnDutyTimeWarned = false;
		}

		return doWarn;
	}


	/**
	 * This warns once per gap, until setOdometerGapWarned(false)
	 * resets it. The first reading only sets the baseline, because the previous value must be
	 * above zero. The baseline is updated on every positive reading.
	 */
	private synchronized void checkWarnOdometerGap(float odometer)
	{
		int maxGap;
		if (odometer <= 0)
		{
			return;
		}

		maxGap = Config.getInstance().HOS.getWarnOdometerGapLimit();

		if (m_odometerGapWarned == false && maxGap > 0)
		{
			float diff = odometer - m_lastOdometer;
			if (m_lastOdometer > 0 && diff >= maxGap)
			{
				// Report odometer gap for the first time only
				EventUtils.createExceptionEvent(m_mevLog,
						7,
						1);
				EventUtils.createRemarkEvent_TypeDetail(
						m_mevLog,
						15, 1,
						"Odometer delta: " + diff);
				m_odometerGapWarned = true;
			}
		}
		m_lastOdometer = odometer;
	}


	/**
	 * @return the m_HOSRule
	 */
	public HOSRule getCurrentHOSRule() {
		return m_HOSRule;
	}


	/**
	 * Returns the selected status, which may be ahead of the log's current status until
	 * dutyStatusUpdate applies it.
	 */
	public int getSelectedDutyStatus()
	{
		return m_selectedDutyStatus;
	}

	public void setSelectedOffDutyIsInPassengerSeat(boolean state)
	{
		m_selectedOffDutyIsInPassengerSeat = state;
	}
	
	public boolean isSelectedOffDutyIsInPassengerSeat()
	{
		return m_selectedOffDutyIsInPassengerSeat;
	}

	private DTDateTime getDutyStatusTimestampToApply() {
		return m_dutyStatusTimestampToApply;
	}

	/**
	 * The tick is shared with callers on other threads, so updates and reads take the instance
	 * lock.
	 */
	public synchronized long incrementTick( long interval )
	{
		m_tick = m_tick + interval;
		return m_tick;
	}

	public synchronized long getTick()
	{
		return m_tick;
	}

	public synchronized void setLastHOSRecalculationTick( long tick )
	{
		m_lastHOSRecalculationTick = tick;
	}

	public synchronized long getLastHOSRecalculationTick()
	{
		return m_lastHOSRecalculationTick;
	}

	public synchronized void setLastDutyStatusUpdateTick(long tick) {
		m_lastDutyStatusUpdateTick = tick;
	}

	public synchronized long getLastDutyStatusUpdateTick()
	{
		return m_lastDutyStatusUpdateTick;
	}

	/**
	 * timeToApply must not be null, because it is logged with toString(). Setting the last update
	 * tick to the current tick delays application by one full update interval.
	 */
	public void selectManualDutyStatus(int dutyStatus, DTDateTime timeToApply)
	{
		synchronized (this)
		{
			Log.d(LOG_TAG, String.format("DSRequest: Manual DS:%1$d Time:%2$s", dutyStatus, timeToApply.toString()));

			m_selectedDutyStatus = dutyStatus;
			m_dutyStatusTimestampToApply = timeToApply;
			m_lastDutyStatusChange = DTDateTime.now();

			m_lastDutyStatusUpdateTick = m_tick;
			m_autoSelectedDutyStatus = false;

			// Any status other than off duty clears the passenger seat selection.
			if (dutyStatus != 0)
			{
				setSelectedOffDutyIsInPassengerSeat( false );
			}

			synchronized (this)
			{
				if (m_uiCallbacks != null)
				{
					m_uiCallbacks.onDutyStatusChanging(dutyStatus, m_autoSelectedDutyStatus);
				}
			}
		}
	}

	/**
	 * Same as a manual selection, except that resetting the update tick makes the next pass apply
	 * it, and a null timeToApply is allowed.
	 */
	public void selectAutoDutyStatus(int dutyStatus, DTDateTime timeToApply)
	{
		synchronized (this)
		{
			// timeToApply may be null; the duty status update then uses the current time
			Log.d(LOG_TAG, String.format("DSRequest: Auto DS:%1$d Time:%2$s", dutyStatus, String.valueOf(timeToApply)));

			m_selectedDutyStatus = dutyStatus;
			m_dutyStatusTimestampToApply = timeToApply;
			m_lastDutyStatusChange = DTDateTime.now();

			m_lastDutyStatusUpdateTick = -DUTY_STATUS_UPDATE_INTERVAL;
			m_autoSelectedDutyStatus = true;

			if (dutyStatus != 0)
			{
				setSelectedOffDutyIsInPassengerSeat( false );
			}

			synchronized (this)
			{
				if (m_uiCallbacks != null)
				{
					m_uiCallbacks.onDutyStatusChanging(dutyStatus, m_autoSelectedDutyStatus);
				}
			}
		}
	}

	public DTDateTime getLastDSChangeTimestamp()
	{
		return m_lastDutyStatusChange;
	}

	/**
	 * Passing false re-arms the odometer gap warning; the baseline reading is kept.
	 */
	public void setOdometerGapWarned( boolean state )
	{
		m_odometerGapWarned = state;
	}


	public synchronized float getLastOdometer()
	{
		return m_lastOdometer;
	}

	/**
	 * Get the current hos rules and activate them if they are new
	 */
	public void makeCurrentHOSRuleActive()
	{
		m_activateCurrentHOSRule = true;
	}


	/**
	 * Does a hos calculation right away
	 */
	public synchronized void doHosCalculation()
	{
		m_lastHOSRecalculationTick = -HOS_RECALCULATION_INTERVAL;
	}

	/**
	 * Looks up the current rule. If it is missing it falls back to the first configured rule,
	 * stores that as active and records a HOS rules event with both IDs. It then builds a new
	 * calculator, moving the listener from the old one. The app-wide rule is updated even when no
	 * rule is found.
	 */
	private void activateCurrentHOSRule()
	{
		try
		{
			int ruleId = getCurrentHOSRulesID();

			// Get the current hos rules from config
			m_HOSRule = Config.getInstance().HOSRules.getRule(ruleId);

			// If we don't have a rule then fall back to the first rule in config
			if (m_HOSRule == null && Config.getInstance().HOSRules.getNumberOfRules() > 0)
			{
				//------------------------------------
				try
				{
					HOSRule rules = (HOSRule)Config.getInstance().HOSRules.getRules().elementAt(0);
					Config.getInstance().HOS.setActiveRuleId(rules.getRuleId());
					m_HOSRule = Config.getInstance().HOS.getActiveRule();
				}
				catch (Exception ex)
				{
					SysLog.add(ex, "activateCurrentHOSRules 1");
				}
				//------------------------------------

				if (m_HOSRule != null)
				{
					// Add a hos rule event
					EventUtils.createHOSRulesEvent(m_mevLog, m_HOSRule.getRuleId(), ruleId);
				}
			}

			// With no rule the jurisdiction code falls back to 2.
			DriverSessionState.getInstance().setJurisdictionCode(m_HOSRule == null ? 2 : m_HOSRule.getJurisdictionCode());

			// Get the calculator for the rules
			if (m_HOSRule != null)
			{
				if (m_HOSCalc != null)
				{
					m_HOSCalc.removeHOSCalcEvents(this);
				}
				m_HOSCalc = new HOSCalc(m_HOSRule, null);
				m_HOSCalc.addHOSCalcEvents(this);
			}
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "activateCurrentHOSRules 2");
		}

		TPMobileApp.setHosRule(m_HOSRule);
	}


	public void setHosCalcDateTime(DTDateTime calculationTime)
	{
		m_hosCalcDateTime = calculationTime;
	}


	/**
	 * Runs only while the log is enabled, and expects m_HOSCalc to be set, which run() checks. The
	 * passenger seat check comes before the status event check, so the force flag it sets is seen
	 * by the force-on-duty at login.
	 */
	public void performHosCalculation()
	{
		if (m_mevLog.isEnabled())
		{
			if (m_hosCalcDateTime == null)
			{
				m_hosCalcDateTime = DTDateTime.now();
			}

			HOSRulesResults hosResults = m_HOSCalc.calculate(m_mevLog, m_hosCalcDateTime, TPMGlobals.getDstOffset());

			DriverSessionState.getInstance().setLastHOSResults(hosResults);

			checkOffDutyPeriodInMovingVehicleForCodriver(hosResults, m_hosCalcDateTime);
			checkCreateHOSStatusEventAfterHOSCalc(hosResults);
			checkForViolations(hosResults);
			
			m_forceOnAfterOffDutyInPassenserTooLong = false;

			m_hosCalcDateTime = null;
		}
	}


	private boolean m_selectedOffDutyIsInPassengerSeat;
	/**
	 * Selects on duty when a co-driver is present and off-duty passenger seat time has reached the
	 * rule maximum. The rest of the conditions must also hold.
	 */
	private void checkOffDutyPeriodInMovingVehicleForCodriver(HOSRulesResults hosResults, DTDateTime endDateTime)
	{
		if (Config.getInstance().HOS.isOnDutyWhenMaxOffDutyInMovingVehicle() && 
			StrUtils.hasContent(Codrivers.getInstance().getCurrentCodriver()) &&
			m_mevLog.isInPassengerSeatOfMovingVehicle() &&
			hosResults != null &&
			m_mevLog.getCrrDutyStatus() == 0 &&
		    hosResults.getHOSRules().getMaxOffDutyInMovingVehicleSeconds() > 0 &&
			hosResults.getOffDutyInPassengerSeatSeconds() >= hosResults.getHOSRules().getMaxOffDutyInMovingVehicleSeconds() &&
			endDateTime != null)
		{
			// The offset is zero or negative, so the change lands when the limit was reached.
			// Example: a maximum of 10800 s and 11400 s spent give -600, ten minutes before
			// endDateTime.
			DTDateTime dutyStatusTimestamp = endDateTime.getDateOffsetBySeconds((hosResults.getHOSRules().getMaxOffDutyInMovingVehicleSeconds() - 
				hosResults.getOffDutyInPassengerSeatSeconds()));
			Log.d(LOG_TAG, "OffDutyInMovingVehicleDS: DS:3");
			selectAutoDutyStatus(3, dutyStatusTimestamp);
			m_forceOnAfterOffDutyInPassenserTooLong = true;
		}
	}

	/**
	 * Wakes the loop so that logout is handled at once rather than after the current wait.
	 */
	public void logout()
	{
		m_logout = true;
		synchronized (m_pause)
		{
			m_pause.notify();
		}
	}

	/**
	 * No wake-up: login is handled on the next regular pass.
	 */
	public void login()
	{
		m_login = true;
	}

	/**
	 * Determine if we need to add a HOS Status event after we do a new HOS Results.  The
	 * rules are:
	 * 		On login create hos status event
	 * 		If at midnight and between 00:00 and 00:15 automatically generate a hos status
	 * 		event with the previous days results.
	 */
	private void checkCreateHOSStatusEventAfterHOSCalc(HOSRulesResults newHOSResults)
	{
		if (newHOSResults == null)
		{
			return;
		}

		try
		{
			// Always add HOS status event on login, get from config wheather or not to add a hos status event at midnight
			if (m_isFirstHOSCalculationAfterLogin)
			{
				m_isFirstHOSCalculationAfterLogin = false;

				// Reset date/time of lastest status change to prevent bad values
				if (m_lastDutyStatusChange == null)
				{
					// Gives the protection window a start two minutes in the past when no
					// selection has been recorded yet.
					m_lastDutyStatusChange = DTDateTime.now().getDateOffsetByMinutes(-2L);
				}


				// Set the duty status to on duty on login
				if (Config.getInstance().HOS.getForceOnDutyOnLogin())
				{
					DTDateTime ts = DTDateTime.now();

					// Forces on duty at the current time unless the passenger seat check already
					// selected on duty with a timestamp before now.
					if ((m_forceOnAfterOffDutyInPassenserTooLong == false) ||
						(getDutyStatusTimestampToApply() == null) ||
						getDutyStatusTimestampToApply().isGreaterEq(ts))
					{
						Log.d(LOG_TAG, "ForceONonLogin: DS:3");
						selectAutoDutyStatus(3, ts);
					}
				}

				if (Config.getInstance().HOS.isSendHOSStatusAtLogin())
				{
					createHOSStatusEvent(newHOSResults);
				}
			}

			// Create hos status event at midnight
			else
			{
				if (m_previousHOSResults != null)
				{
					DTDateTime newTS = newHOSResults.getCalculationTimestamp();

					// Example: previous calculation at 23:55 and new at 00:04 have different
					// dates, so the previous day's results are emitted. Later calculations before
					// 00:15 share the previous one's date, so no second event follows.
					if (newTS.getHour() == 0 && newTS.getMinute() < 15)
					{
						DTDateTime oldTS = m_previousHOSResults.getCalculationTimestamp();

						if (oldTS.isSameDate(newTS) == false)
						{
							createHOSStatusEvent(m_previousHOSResults);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "");
		}
		finally
		{
			// Runs even after an exception, so the login branch is not repeated and the next
			// midnight comparison has a base.
			m_isFirstHOSCalculationAfterLogin = false;
			m_previousHOSResults = newHOSResults;
		}

	} // end checkCreateHOSStatusEventAfterHOSCalc


	/**
	 * Create hos status event for the passed in hos results
	 * @param hosResults
	 */
	private void createHOSStatusEvent(HOSRulesResults hosResults)
	{
		if (hosResults != null)
		{
			// Calculation timestamps are local. The event gets the converted time, while the day
			// totals use the local date again.
			DTDateTime ts = TPMGlobals.fromLocal(hosResults.getCalculationTimestamp());

			int ds = getSelectedDutyStatus();

			int ruid = hosResults.getHOSRules().getRuleId();
			String rnam = hosResults.getHOSRules().getRuleName();

			// Get the last 34-hour reset date/time
			DTDateTime rst34 = hosResults.getLastBigResetTimestamp();
			if (rst34 != null)
			{
				rst34 = TPMGlobals.fromLocal(rst34);
			}

			// Remaining short on-duty time and the long on-duty limit
			int dutyt = hosResults.getRuleEffectiveMaxShortOnDutySeconds() - hosResults.getEffectiveShortOnDutySeconds();
			int dutyw = hosResults.getRuleMaxTotalLongOnDutySeconds();

			// Drive time left before a violation
			int rdrv = hosResults.getDriveSecondsLeftToViolation();

			DayTotals dTot = new DayTotals();
			dTot.calculate(m_mevLog, TPMGlobals.toLocal(ts));
			// Per-status totals for that day, taken from the day totals for statuses 0 to 3.
			int tof = dTot.getTotalSeconds(0);
			int tsl = dTot.getTotalSeconds(1);
			int tdr = dTot.getTotalSeconds(2);
			int ton = dTot.getTotalSeconds(3);

			EventUtils.createHOSStatusEvent(m_mevLog, ts, ds, ruid, rnam,
					tof, tsl, tdr, ton, rst34, dutyt, dutyw, rdrv);

		} // end if hosResults valid
	} // end createHOSStatusEvent


	/**
	 * Switches from driving to on duty when no AVL data arrived for the configured time.
	 */
	private void checkAvlGapForDutyStatusChange(DTDateTime now)
	{
		try
		{
			if (getInstance().getSelectedDutyStatus() == 2)
			{
				DTTimeSpan avlGap = new DTTimeSpan(now, m_lastAVLDataTimestampForDutyChangeFromDRtoON);

				int minutesToChange = Config.getInstance().HOS.getDelayBetweenAVLDataTimeoutForDutyChangeFromDRtoON();

				if (minutesToChange >= 3)
				{
					if (avlGap.getTotalMinutes() > minutesToChange)
					{
						// The timer restarts here and again after any scan, so one gap or a slow
						// scan cannot trigger repeated changes.
						m_lastAVLDataTimestampForDutyChangeFromDRtoON = DTDateTime.now();

						// First BT scan for device to avoid missing device which was activated between AVL
						if (Config.getInstance().HOS.getRequireBtScanForDutyChangeFromDRtoONonAvlGapTimeout())
						{
							// Discovery runs on its own thread so the tick loop is not blocked. On
							// duty is selected only if the linked RT address is not among the
							// devices found.
							new Thread(new Runnable()
							{
								public void run()
								{
									boolean btDeviceFound = false;
									try
									{
										Enumeration<String> btDevices = null;
										try
										{
											TPMGlobals.setInBTDiscovery(true);
											Vector<String> addresses = BTDiscovery.discover(null);
											btDevices = addresses.elements();
										}
										finally
										{
											TPMGlobals.setInBTDiscovery(false);
										}

										while ((btDevices != null) && (btDevices.hasMoreElements()))
										{
											String address = btDevices.nextElement();
											if (BTUtils.isSameBdAddr(TPMGlobals.getLinkedRT().getRTAddress(), address))
											{
												btDeviceFound = true;
											}
										}

										if (btDeviceFound == false)
										{
											getInstance().selectAutoDutyStatus(3, DTDateTime.now());
										}
									}
									catch (Exception e)
									{
										SysLog.add(e, "Scanning BT on AVL gap timeout");
									}
									finally
									{
										m_lastAVLDataTimestampForDutyChangeFromDRtoON = DTDateTime.now();
									}
								}
							}).start();
						}
						else
						{
							Log.d(LOG_TAG, "AvlGapDS: DS:3");
							getInstance().selectAutoDutyStatus(3, DTDateTime.now());
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "checkAvlGapForDutyStatusChange");
		}
	}

	/**
	 * The sounds repeat on every pass while the conditions hold. The exception event is written
	 * once, until the first-entry setup clears the reported flag.
	 */
	private void signalWarnings()
	{
		// Signal manual mode
		if (Vehicles.getInstance().isManualMode())
		{
			AppSounds.play(6, "Manual Mode");
		}

		// Signal if in motion without pre-inspection done
		if (TPMGlobals.isTruckInMotion() && (Vehicles.getInstance().isPreInspectionDone() == false))
		{
			if (DriverSessionState.getInstance().isUnexpectedDrivingReported() == false)
			{
				SysLog.add(SysLog.SL_DBG, "Reporting illegal driving");
				DriverSessionState.getInstance().setUnexpectedDrivingReported(true);
				EventUtils.createExceptionEvent(m_mevLog,
						2,
						0);
			}

			AppSounds.play(8, "Driving with no inspection");
		}
	}

	/**
	 * Selects off duty when the log has been on duty (3) for at least the configured minutes.
	 * Without a duty status event the difference stays -1 and never reaches a positive delay.
	 */
	private void detectAutoOffDuty()
	{
		try
		{
			int delay = Config.getInstance().HOS.getAutoOffDutyTime();

			if (delay > 0)
			{
				// If crr dutystatus is on, check how long from last duty status
				if( m_mevLog.getCrrDutyStatus() == 3)
				{
					long minuteDif = -1;
					MEvDutyStatus lastDS = m_mevLog.getCrrDutyStatusEvent();
					if( lastDS != null)
					{
						DTTimeSpan ts = new DTTimeSpan(lastDS.getTimestamp());
						minuteDif = ts.getTotalMinutes();
					}

					if( minuteDif >= delay)
					{
						SysLog.add(SysLog.SL_DBG, "Auto OFF DUTY");
						Log.d(LOG_TAG, String.format("AutoOFFafter: DS:0 (LastEvt:%1$s)", lastDS.getTimestamp().toString()));
						selectAutoDutyStatus(0, DTDateTime.now());
					}
				}
			}
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "detectAutoOffDuty");
		}
	}

	/**
	 * Logs out automatically after a configured time off duty (0). The time is measured from the
	 * later of the operational state change and the last duty status event. Nothing happens while
	 * records of type 1 are pending in storage. The logout flag set here is handled later in the
	 * same pass.
	 */
	private void detectAutoLogOff()
	{
		try
		{
			int delay = Config.getInstance().HOS.getAutoLogOffTime();

			if (delay > 0)
			{
				// If crr dutystatus is off, check how long from last duty status
				if( m_mevLog.getCrrDutyStatus() == 0)
				{
					long minuteDif = -1;
					MEvDutyStatus lastDS = m_mevLog.getCrrDutyStatusEvent();
					// get latest event
					DTDateTime dts = m_operationalStateChangeTime;
					if( lastDS != null && m_operationalStateChangeTime.isLess(lastDS.getTimestamp()))
					{
						dts = lastDS.getTimestamp();
					}

					if( lastDS != null)
					{
						DTTimeSpan ts = new DTTimeSpan(dts);
						minuteDif = ts.getTotalMinutes();
					}

					if( minuteDif >= delay)
					{
						int pendings = EventsStorage.getInstance().getRecordsCount(1);
						// Don't do automatic logout if buffer not empty
						if( pendings <= 0)
						{
							SysLog.add(SysLog.SL_DBG, "Auto Log Off");
							HttpTPMSend.backgroundCustomPING("AUTOLOGOUT", "", m_mevLog, 0);

							synchronized (this)
							{
								if (m_uiCallbacks != null) {
							        m_uiCallbacks.onAutoLogout();
								}
							}
							logout();
						}
					}
				}
			}

		}
		catch (Exception ex)
		{
			SysLog.add(ex, "detectAutoLogOff");
		}
	}

	/**
	 * After the pre-trip inspection, manual mode starts when no AVL has been processed for longer
	 * than the configured minutes. processAvlQueueForHos leaves manual mode when data arrives
	 * again.
	 */
	private void detectManualMode(DTDateTime now)
	{
		try
		{
			// if preinspection done, and not in manual mode yet, track movement, if no movement for a time period, go into manual mode
			if (Vehicles.getInstance().isPreInspectionDone())
			{
				if (Vehicles.getInstance().isManualMode() == false)
				{
					int minutesUntilMode = Config.getInstance().HOS.getManualModeActivationTime();

					//-------------------------------
					//For no activation time
					if( minutesUntilMode <= 0)
					{
						return;
					}
					//-------------------------------

					DTTimeSpan ts = new DTTimeSpan(now, m_lastAVLDataTimestamp);
					if (ts.getTotalMinutes() > minutesUntilMode)
					{
						setManualMode(true, 2);
					}
				}
			}
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "detectManualMode");
		}
	}

	/**
	 * Restarts the manual mode inactivity timer from outside the loop.
	 */
	public void updateLastAVLDataTimestamp()
	{
		m_lastAVLDataTimestamp = DTDateTime.now();
	}

	/**
	 * The exception event and sound happen only on a real change, but the vehicle flag is written
	 * and the UI notified on every call.
	 */
	public void setManualMode(boolean value, int changeEvent)
	{
		synchronized (this)
		{
			try
			{
				if (Vehicles.getInstance().isManualMode() != value)
				{
                    EventUtils.createExceptionEventManMode(m_mevLog, value, changeEvent);

					if (value)
					{
						AppSounds.play(4, "Manual Mode ON");
					}
					else
					{
						AppSounds.play(5, "Manual Mode OFF");
					}
				}

				Vehicles.getInstance().setManualMode(value);

				synchronized (this)
				{
					if (m_uiCallbacks != null) {
						m_uiCallbacks.onManualMode( value );
					}
				}
			}
			catch (Exception ex)
			{
				SysLog.add(ex, "AvlProcessorThread.setManualMode");
			}
		}
	}

	/**
	 * Replays remark events of type 27 with remark type 11 in log order: detail 1 adds the remark
	 * text as co-driver and detail 0 removes the co-driver, so the last such remark decides the
	 * result.
	 */
	private void preProcessDriverLogEvents()
	{
		int count = m_mevLog.getCount();
		for(int i=0; i<count; i++)
		{
			MobileEvent mev = m_mevLog.elementAt(i);
			int eventType = mev.getEventType();

			if(eventType == 27)
			{
				MEvRemark remEvt = (MEvRemark)mev;

				if(remEvt.getRemType() == 11)
				{
					int detail = remEvt.getDetail();
					switch(detail)
					{
						case 1:
						{
							Codrivers.getInstance().addCodriver(remEvt.getText());
							break;
						}
						case 0:
						{
							Codrivers.getInstance().removeCodriver();
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}

	protected void updateKeepAliveTimestamp()
	{
		// Stores uptime in milliseconds; commit() writes synchronously on the processing thread.
		long now = SystemClock.uptimeMillis();
		SharedPreferences settings = TPMobileApp.getContext().getSharedPreferences("com.BRADALOR.tpMobile.preferences", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("com.BRADALOR.tpMobile.tickTimeStamp", now);
		editor.commit();
	}

	/**
	 * Monitor used for the tick wait and logout's notify. Field initializers run before the
	 * constructor body, so it exists before run() starts.
	 */
	private Object m_pause = new Object();

	/**
	 * Fills the session's driver ID and name from the globals only when the session has no ID and
	 * the globals do.
	 */
	private void updateDriverSessionState()
	{
		// Fill in a missing driver ID of the session from the globals
		if (StrUtils.isEmpty(DriverSessionState.getInstance().getDriverID()))
		{
			if (StrUtils.hasContent(TPMGlobals.getDriverID()))
			{
				DriverSessionState.getInstance().setDriverID(TPMGlobals.getDriverID());
				DriverSessionState.getInstance().setDriverName(TPMGlobals.getDriverName());
				SysLog.add("Fixed empty DriverID");
			}
		}
	}

	public synchronized void onEventsSent()
	{
		if (m_uiCallbacks != null) {
			m_uiCallbacks.onEventsSent();
		}
	}

	/**
	 * Ignored during the first calculation after login and while a reset is already being
	 * processed. The global flag set here is not cleared in this method.
	 */
	@Override
	public void onNewBigResetEvent(DTDateTime timestamp, DTDateTime startOfConsecutiveOffDuty)
	{
		if (m_isFirstHOSCalculationAfterLogin || TPMGlobals.isNewBigResetProcessing())
		{
			return;
		}

		// Mark the flag!!!
		TPMGlobals.setNewBigResetProcessing( true );

		DriverSessionState driverSessionState = DriverSessionState.getInstance();

		// With automatic selection a remark is written at the reset time. Otherwise the reset time
		// and the start of consecutive off duty are stored only when no manual reset time is
		// stored yet.
		if(Config.getInstance().HOS.getAutoBigResetSelection()) 
		{
			EventUtils.createRemarkEvent_TypeDetail(
					timestamp,
					m_mevLog,
					3,
					59,
					"Selected Weekly Restart Period");
		}
		else
		if(driverSessionState != null)
		{
			if(driverSessionState.getManualBigResetTime() == null)
			{
				driverSessionState.setManualBigResetTime(timestamp);
				driverSessionState.setStartOfConsecutiveOffDuty(startOfConsecutiveOffDuty);
				driverSessionState.save();
			}
		}
	}

	@Override
	public void onBigResetsEvent(Vector<DTDateTime> resetTimes)
	{
		//-- nothing to do here
	}

}
