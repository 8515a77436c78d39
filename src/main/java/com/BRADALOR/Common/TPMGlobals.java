/*
 * Keeps process-wide application state in static fields and gives every part of the app one place
 * to read and change it. initialize() builds the shared helpers: the events log, linked RT,
 * network conditions, beep reasons, AVL queue, SMS log and trip schedule. It then calls restore()
 * to load the saved shell state. applyConfiguration() copies Config values into SystemState,
 * HttpSettings and AVLDataStorage, then rewrites the startup file. The net and Bluetooth dispatch
 * threads report their ID, cycle, step and alive time through synchronized accessors. The RunMon
 * monitor is started and stopped here and receives the send and download requests. The latest AVL
 * record is stored with the time it arrived, and is only handed out while it is younger than the
 * configured AVL valid time.
 */
package com.BRADALOR.Common;

import android.app.Activity;
import android.os.Build;

import com.BRADALOR.Common.Http.HttpMessage;
import com.BRADALOR.Common.Http.NetworkConditions;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.SMSLog;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.RT.LinkedRT;
import com.BRADALOR.Common.Run.AvlProcessorThread;
import com.BRADALOR.Common.Run.RunMon;
import com.BRADALOR.Common.Sound.BeepsReasons;
import com.BRADALOR.Common.Trips.TripSchedule;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.ConnectStats;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.Grx.GrxStyler;
import com.BRADALOR.Lib.Http.HttpSend;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.RT.AVLDataStorage;
import com.BRADALOR.Lib.RT.AVLQueue;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.SystemState;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.Shell.DriverSessionState;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Fields start out null or at defaults, and most helpers are only created by initialize(). Callers
 * that use getEventsLog, getAVLQueue, SmsLog or Trip must therefore run after it. getLinkedRT and
 * getBeepsReasons are the exception, because they create their object on demand.
 */
public class TPMGlobals {
	//----------------------------------
	private static EventsLog m_mevLog = null;

	//----------------------------------
	//statics
	private static BeepsReasons m_beepsReasons = null; 
	/**
	 * Persisted as the SHELLSTATE line by toInitStrings and read back by fromInitStrings.
	 */
	private static LinkedRT m_linkedRT = null;
	private static boolean m_debug = false;
	private static boolean m_emulator = false;
	private static boolean m_demo = false;
	/**
	 * Starts at 1 and is only stored and returned here.
	 */
	private static int m_debugMultiplyEvents = 1;
	private static boolean m_premiumAllowed = true;
	/**
	 * save() clears this flag only after a successful write. Nothing in this class sets it to
	 * true.
	 */
	private static boolean m_dirty = false;
	private static DTDateTime m_loginProcessStart = null;
	/**
	 * Only stored and returned here. The local-time conversions use m_dstOffset instead.
	 */
	private static int m_gmtOffset = 0;
	private static int m_dstOffset = 0; //offset to derive local time from UTC time
	private static DTDateTime m_startTime = null; //set on application startup, never cleared
	/**
	 * Stays "?" until initialize() replaces it with Build.MODEL, or with an empty string if the
	 * model is null.
	 */
	private static String m_platformName = "?";
	/**
	 * setPlatformId keeps this at 0, 1 or 2, so getOS always finds a matching case.
	 */
	private static int m_platformId = TPMGlobals.PLATFORM_ID_ANDROID;
	private static int m_screenHeight = 0;
	private static int m_screenWidth = 0;
	private static NetworkConditions m_networkConditions = null;
	private static boolean m_isTruckInMotion = false; 
	private static boolean m_indicatorsVisible = true;
	private static boolean m_lenUnitKm = false;
	private static int m_defaultSkin = 0;
	private static boolean m_offlineLoginMode = false;
	
	/**
	 * initialize() resets this to false. Only setInitialized changes it after that.
	 */
	private static boolean m_isInitialized = false;
	private static boolean m_isExecuteAutoLogined = false;
	private static boolean m_forceRestart = false; 
	private static String m_driverID = "";
	private static String m_driverName = "";
	
	/**
	 * Volatile so that isBTIdle, which is not synchronized, sees updates made by other threads.
	 */
	private static volatile boolean m_inBTDiscovery = false;
	private static volatile boolean m_inBTDownload = false;
		
	/**
	 * Last burst, stored and returned as given.
	 */
	private static AVLBurst m_lastBurst = null;
	/**
	 * These three are written together under the class lock by setLastAVLData. The timestamp is
	 * the moment of storage, not the record's own time.
	 */
	private static AVLData m_lastAVLData = null;
	private static DTDateTime m_lastAVLTimestamp = null;
	private static String m_lastAVLBdAddr = "";
	
	/**
	 * Unlike m_lastAVLData, its freshness is judged by the record's own getDateTime().
	 */
	private static AVLData m_dsChangeAVLData = null; //AVL data used for login/logout process
	private static String m_dsChangeAVLBdAddr = "";
	
	private static RunMon m_runMon = null;
	
	//dispatch threads and their IDs
	private static volatile int m_nextNetDispatchThreadID = 0; 
	private static volatile int m_nextBtDispatchThreadID = 0; 
	/**
	 * Cycle counters only ever increase, through the inc* methods.
	 */
	private static volatile long m_netDispatchThreadCycle = 0L; 
	private static volatile long m_btDispatchThreadCycle = 0L; 
	/**
	 * The last step number the dispatch thread reported, shown in getDiagAppState.
	 */
	private static volatile int m_netDispatchThreadStep = 0; 
	private static volatile int m_btDispatchThreadStep = 0; 
	/**
	 * initialize() sets both alive timestamps to one day earlier, so they look stale until a
	 * dispatch thread reports in.
	 */
	private static volatile DTDateTime m_netDispatchAliveTimestamp = null; 
	private static volatile DTDateTime m_btDispatchAliveTimestamp = null;
	/**
	 * Defaults to 100. initialize() lowers it to 14 on the RIM platform.
	 */
	private static int m_maxThreads = 100; 
	      
	private static boolean m_bluetoothSaveMode = false;
	
	private static String m_activeLanguage;
	
	//HOS Data
	private static boolean m_isHOSModel = false; 		//flag of HOS Model deployed 
	/**
	 * Created fresh by initialize() and handed out by getAVLQueue().
	 */
	private static AVLQueue m_avlQueue = null; 
	//DS change data
	private static float m_dsLocationLatitude = 0;
	private static float m_dsLocationLongitude = 0;
	private static String m_dsLocationText = "";
	private static boolean m_newBigResetProcessing = false;
	
	//SMS
	public static SMSLog SmsLog = null; //SMS log
	
	//Trips
	public static TripSchedule Trip = null;
	
	//exit data
	private static boolean m_isExitNormally = false;   			//exit procedure flag
	/**
	 * Set by registerShellActivity. It is null until an activity registers.
	 */
	private static Activity m_shellActivity = null; 			//active activity
	
	//----------------------------------
	//constants
	public static final int JCOD_CA = 1;
	public static final int JCOD_US = 2;

	/**
	 * Numeric identifiers, one per form, numbered 1 to 64 without gaps.
	 */
	public static final int FORM_ID_STARTUP = 1;
	public static final int FORM_ID_SHELL = 2;
	public static final int FORM_ID_LOGIN_INPUT = 3;
	public static final int FORM_ID_LOGIN_CONFIRM = 4;
	public static final int FORM_ID_MINIDIAG = 5;
	public static final int FORM_ID_HOS_MAIN = 6;
	public static final int FORM_ID_AUTOLOGIN = 7;
	public static final int FORM_ID_MESSAGEBOX = 8;
	public static final int FORM_ID_OPTIONS = 9;
	public static final int FORM_ID_LIST = 10;
	public static final int FORM_ID_CONFIRM_INSPECTION = 11;
	public static final int FORM_ID_INSPECT_MENU = 12;
	public static final int FORM_ID_SELECT_TRACTOR = 13;
	public static final int FORM_ID_INPUT_TRAILER = 14;
	public static final int FORM_ID_TRACTOR_DEFECTS = 15;
	public static final int FORM_ID_TRAILER_DEFECTS = 16;
	public static final int FORM_ID_USER_DIAGNOSTICS = 17;
	public static final int FORM_ID_CONFIRM_BTRETRY = 18;
	public static final int FORM_ID_CONFIRM_MANUALMODE = 19;
	public static final int FORM_ID_TEST = 20;
	public static final int FORM_ID_AP_LISTS = 21;
	public static final int FORM_ID_LOCK_TO_RT = 22;
	public static final int FORM_ID_KEYPAD_MAIN = 23;
	public static final int FORM_ID_SMS_LIST = 24;
	public static final int FORM_ID_SMS_DETAILS = 25;
	public static final int FORM_ID_NEW_SMS_LIST = 26;
	public static final int FORM_ID_SMS_TEXT_INPUT = 27;
	public static final int FORM_ID_TRIP_LIST = 28;
	public static final int FORM_ID_TRIP_DETAILS = 29;
	public static final int FORM_ID_TRIP_EDIT = 30;
	public static final int FORM_ID_QUESTION = 31;
	public static final int FORM_ID_ADJUST_DS_TIME = 32;
	public static final int FORM_ID_ADJUST_LOGOUT_DS_TIME = 33;
	public static final int FORM_ID_TRUCK_FROM_LIST = 34;
	public static final int FORM_ID_APP_EXIT=35;
	public static final int FORM_ID_SYSTEM_STATE=36;
	public static final int FORM_ID_DEBUG_FEATURES=37;
	public static final int FORM_ID_CODRIVER_INPUT=38;
	public static final int FORM_ID_TRIP_LIST_MULTI = 39;
	public static final int FORM_ID_TRIP_MULTI_DETAILS = 40;
	public static final int FORM_ID_PREV_INSPECTION = 41;
	public static final int FORM_ID_INSP_NOTE_YES_NO = 42;
	public static final int FORM_ID_INSP_NOTES = 43;
	public static final int FORM_ID_ASK_YES_NO = 44;
	public static final int FORM_ID_DESCRIBE_DEFECT = 45;
	public static final int FORM_ID_TRAILER_SELECTION_METHOD = 46;
	public static final int FORM_ID_TRAILER_NAME_INPUT = 47;
	public static final int FORM_ID_TRAILER_PLATE_INPUT = 48;
	public static final int FORM_ID_TRAILER_LIST = 49;
	public static final int FORM_ID_TRAILER_TYPE = 50;
	
	public static final int FORM_ID_WARNING = 51;
	public static final int FORM_ID_ERROR = 52;
	public static final int FORM_ID_EXPLAIN_BEEPS = 53;
	public static final int FORM_ID_ROUTE_SELECTOR = 54;
	public static final int FORM_ID_PARTIAL_INPUT = 55;
	public static final int FORM_ID_VALIDATION = 56;
	public static final int FORM_ID_INPUT = 57;
	public static final int FORM_ID_REFRESH_TRIP = 58;
	public static final int FORM_ID_SELECT_CANNED = 59;
	public static final int FORM_ID_ENTER_DATE = 60;
	public static final int FORM_ID_ENTER_TIME = 61;
	public static final int FORM_ID_ENTER_DATETIME = 62;
	public static final int FORM_ID_ASK_IF_OILFIELD_WAIT = 63;
	public static final int FORM_ID_ASK_OFFLINE_LOGIN = 64;

	
	/**
	 * STAT_FIRST and STAT_LAST bound the range 1..12, and getStatsString has one case for each
	 * value. A new statistic needs its own case, and STAT_LAST must move to it.
	 */
	public static final int STAT_RT = 1;
	public static final int STAT_FIRST = STAT_RT;
	
	public static final int STAT_AP = 2;
	public static final int STAT_NET = 3;
	public static final int STAT_UDP = 4;
	public static final int STAT_BT = 5;
	public static final int STAT_AVL = 6;
	public static final int STAT_VSN = 7;
	public static final int STAT_EVT = 8;
	public static final int STAT_SN = 9;
	public static final int STAT_INOUT = 10;
	public static final int STAT_TRUCK = 11;
	public static final int STAT_HRDWR = 12;
	
	public static final int STAT_LAST = STAT_HRDWR;
	
	/**
	 * Chooses how pauseBluetooth finds its duration: the caller's seconds for MISC, or a Config
	 * value for INPUT and INSPECTION.
	 */
	public static final int BT_PAUSE_MISC = 0;
	public static final int BT_PAUSE_INPUT = 1;
	public static final int BT_PAUSE_INSPECTION = 2;
	
	/**
	 * Storage names. SFN_SHELL_STATE is the one that save() and restore() read and write.
	 */
	public static final String SFN_SHELL_CONFIG = "ShellConfig";
	public static final String SFN_SHELL_STATE = "ShellState";
	
	public static final String SFN_SHARED_AVL = "RTPublic";

	/**
	 * Date and time format patterns in the familiar y/M/d H:m:s notation.
	 */
	public static final String DTF_DATE = "yyyy-MM-dd";
	public static final String DTF_TIME = "HH:mm:ss";
	public static final String DTF_SHORTTIME = "HH:mm";
	public static final String DTF_DATETIME = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * The two values that toggleRIMSendMethod switches the device-specific URL parameter between.
	 */
	public static final String BB_URL_EXTRA_PARAMETER_ON = ";deviceside=true";
	public static final String BB_URL_EXTRA_PARAMETER_OFF = ";deviceside=false";
	
	/**
	 * setPlatformId treats any id other than 0 or 1 as ANDROID.
	 */
	public static final int PLATFORM_ID_J2ME = 0;
	public static final int PLATFORM_ID_RIM = 1;
	public static final int PLATFORM_ID_ANDROID = 2;

	/**
	 * Module name strings, only declared here.
	 */
	public static final String MOD_HOS = "HOS";
	public static final String MOD_AP = "AP";
	public static final String MOD_SHELL = "SHELL";
	public static final String MOD_KEYPAD = "KEYPAD";
	public static final String MOD_RT = "RT";
	public static final String MOD_CREM = "CREM";
	public static final String MOD_SMS = "SMS";
	public static final String MOD_TRIPS = "TRIPS";
	public static final String MOD_HOSRULE = "HOS_RULE";
	
	//----------------------------------------
	public static void initialize()
	{
		// The try covers only the platform id and the model name. A failure there is logged, and
		// the rest of the setup still runs.
		try
		{
			setPlatformId(PLATFORM_ID_ANDROID);
			// notNullStr keeps the name a string even when Build.MODEL is null.
			m_platformName = StrUtils.notNullStr(Build.MODEL);
			SysLog.add(SysLog.SL_INF, m_platformName);
		}
		catch (Exception e)
		{
			SysLog.add(e, "TPMGlobals.initialize");
		}
		
		// The start time that getUpTime() and getDiagAppSettings() measure uptime from. It is
		// never reset after this.
		m_startTime = new DTDateTime();
		m_mevLog = new EventsLog();
		m_linkedRT = new LinkedRT();
		m_indicatorsVisible = true;
		m_networkConditions = new NetworkConditions();
		m_isTruckInMotion = false; 
		m_lenUnitKm = false;
		m_beepsReasons = new BeepsReasons();
		// Sets the limit of 25 on the BeepsReasons object.
		m_beepsReasons.setLimit(25);
		
		// On RIM the thread ceiling drops from 100 to 14, and Bluetooth connect attempts are
		// limited to 3.
		if (TPMGlobals.isRIM())
		{
			m_maxThreads = 14; 
			BTConfig.setMaxConnectAttempts(3);
		}
		
		m_loginProcessStart = null;
		// Backdated by one day so that a dispatch thread counts as silent until it first sets its
		// own timestamp.
		m_netDispatchAliveTimestamp = new DTDateTime().getDateOffsetByDays(-1);
		m_btDispatchAliveTimestamp = new DTDateTime().getDateOffsetByDays(-1);
		
		m_avlQueue = new AVLQueue(); 
		m_dsLocationLatitude = 0;
		m_dsLocationLongitude = 0;
		m_dsLocationText = "";
		m_newBigResetProcessing = false;
		SmsLog = new SMSLog();
		Trip = new TripSchedule();
		
		m_bluetoothSaveMode = false;
		m_forceRestart = false;
		// Stays false after initialize(). Only a later setInitialized(true) marks the app as
		// initialized.
		m_isInitialized = false;

		// Must run after m_linkedRT is created above. Otherwise the new LinkedRT would replace the
		// state that restore() loads into it.
		restore();
	}	
	
	public static void applyConfiguration(Vector<String> strVector)
	{
		//create config properly 
		try
		{
			// Loads the configuration lines first, because every value read below comes from this
			// Config.
			Config.getInstance().initialize(strVector);

			//update defaults 
			SystemState.setExpiryBT(((Config.getInstance().Shell.getAvlDownloadInterval()/60) + 5));
			SystemState.setExpiryECM(((Config.getInstance().Shell.getAvlDownloadInterval()/60) + 5));
			// The linked download interval is used without division, plus 5. For example, 20 gives
			// 25.
			SystemState.setExpiryDL(Config.getInstance().AccessPoint.getLinkedDownloadInterval() + 5);
			SystemState.setTimeoutDL(Config.getInstance().Shell.getDownloadLedTimeoutMin());  //minutes
			
			// The UDP and POST URL lists are set before initializeHttp runs. The add and remove
			// lists are applied only after it.
			HttpSettings.setUdpUrls(Config.getInstance().Shell.getUdpUrls());
			HttpSettings.setPostURLs(Config.getInstance().Shell.getPostUrls());
			HttpSettings.initializeHttp();
			
			HttpSettings.addSendUrls(Config.getInstance().Shell.getUrlsToAdd());
			HttpSettings.removeSendUrls(Config.getInstance().Shell.getUrlsToRemove());
			
			// Applies the configured record limit and store interval. null is passed as the first
			// argument.
			AVLDataStorage.configure(null, Config.getInstance().RealTime.getMaxStoredAVLRecords(),
					Config.getInstance().RealTime.getAVLStoreInterval());
			
			// Runs only if nothing above threw. Any exception skips it and is logged under
			// "applyConfiguration".
			saveStartupFile();
		}
		catch (Exception e)
		{
			SysLog.add(e, "applyConfiguration");
		}
	}//applyConfiguration
	
	public static void saveStartupFile()
	{
		StartupData startupDataFile = new StartupData(); 
		try
		{
			// Starts from empty fields, so nothing left from an earlier state carries into the
			// file.
			startupDataFile.clear();
			startupDataFile.setRimUrlParameter(TPMGlobals.getRIMSendUrlParameter());
			startupDataFile.setUrlsToAdd(Config.getInstance().Shell.getUrlsToAdd());
			startupDataFile.setUrlsToRemove(Config.getInstance().Shell.getUrlsToRemove());
			startupDataFile.setLanguage(m_activeLanguage);
			// Length unit is stored as 1 for km and 2 for miles.
			startupDataFile.setLengthUnit(TPMGlobals.isLenUnitKm() ? 1 : 2);
		}
		catch (Exception e)
		{
			// On failure the data is cleared, and the save below still runs. The file is then
			// written with cleared content.
			startupDataFile.clear();
			SysLog.add(e, "saveStartupFile");
		}
		
		startupDataFile.save(); 
	}//saveStartupFile
	
	public synchronized static int getNetDispatchThreadID()
	{
		// Current net dispatch ID. It returns 0 until nextNetDispatchThreadID has been called.
		return m_nextNetDispatchThreadID;
	}
	
	public synchronized static int nextNetDispatchThreadID()
	{
		// Increments and then returns, so each call yields a new ID: 1, 2, 3 and so on. The class
		// lock keeps two callers from receiving the same ID.
		m_nextNetDispatchThreadID++;
		return m_nextNetDispatchThreadID;
	}
	
	public synchronized static int getBtDispatchThreadID()
	{
		// Current Bluetooth dispatch ID. It returns 0 until the first nextBtDispatchThreadID call.
		return m_nextBtDispatchThreadID;
	}

	public synchronized static int nextBtDispatchThreadID()
	{
		// Same increment-then-return scheme as the net ID. The first call returns 1.
		m_nextBtDispatchThreadID++;
		return m_nextBtDispatchThreadID;
	}
	
	public synchronized static long getNetDispatchThreadCycle()
	{
		return m_netDispatchThreadCycle;
	}
	
	public synchronized static void incNetDispatchThreadCycle()
	{
		// Only ever increases. getDiagAppState shows it next to the thread ID.
		m_netDispatchThreadCycle++;
	}

	public synchronized static long getBtDispatchThreadCycle()
	{
		return m_btDispatchThreadCycle;
	}
	
	public synchronized static void incBtDispatchThreadCycle()
	{
		// Only ever increases, for the Bluetooth dispatch thread.
		m_btDispatchThreadCycle++;
	}
	
	/**
	 * The dirty flag is cleared only when the write succeeds, so a failed save is tried again.
	 */
	public synchronized static boolean save()
	{
		boolean ret = false;

		try
		{
			// Writes both lines from toInitStrings, the SHELLSTATE line and then the CODRIVER
			// line, under SFN_SHELL_STATE. A false return or an exception leaves ret false.
			if (RecStoreUtils.writeTextStorage(SFN_SHELL_STATE, toInitStrings()))
				ret = true;
		}
		catch (Exception e)
		{
			SysLog.add(e, "TPMGlobals save");
		}

		if (ret)
			setDirty(false);
		return ret;
	}
	
	/**
	 * Called from initialize(). It returns true if at least one known module line was applied.
	 */
	private static synchronized boolean restore()
	{
		boolean ret = false;
		
		try
		{
			// Whatever readTextStorage returns is handed straight to fromInitStrings. Failures are
			// logged there or here.
			Vector<String> allLines = RecStoreUtils.readTextStorage(SFN_SHELL_STATE);
			ret = fromInitStrings(allLines);
		}
		catch (Exception e)
		{
			SysLog.add(e, "TPMGlobals restore");
		}
		
		return ret;
	}
	
	private static Vector<String> toInitStrings()
	{
		// One entry per persisted module. fromInitStrings expects the same module names when
		// reading back.
		Vector<String> v = new Vector<String>(2);

		StringBuffer sb = new StringBuffer();

		// The first line starts with the module parameter, then ";", then the linked RT's own init
		// string.
		StrUtils.appendParameter(sb, "module", "SHELLSTATE");
		sb.append(";");
		
		sb.append(getLinkedRT().toInitString());
		v.addElement(sb.toString());
		
		// The codriver line uses a literal "module=CODRIVER;" prefix followed by Codrivers'
		// toString output.
		v.addElement("module=CODRIVER;" + Codrivers.getInstance().toString());		
		
		return v;
	}
	
	private static boolean fromInitStrings(Vector<String> lines) 
	{
		boolean ret = false;
		
		try
		{
			String module = ""; 
			Enumeration<String> e = lines.elements();
			
			while (e.hasMoreElements()) 
			{
				String line = e.nextElement();
				// Each line's module value decides which object parses it. Lines with a missing or
				// unknown module fall to "" and are skipped.
				module = StrUtils.getParseValue(line, "module", "");
				
				if (module.equalsIgnoreCase("SHELLSTATE"))
				{
					// The whole line, prefix included, goes to the parser. Each recognized line
					// sets ret to true.
					getLinkedRT().fromInitStrings(line);
					ret = true;
				}
				else if (module.equalsIgnoreCase("CODRIVER"))
				{
					Codrivers.getInstance().fromString(line);
					ret = true;
				}
			}
		}
		catch (Exception e)
		{
			// An exception stops the loop. Lines already applied stay applied, and ret keeps its
			// value.
			SysLog.add(e, "TPMGlobals fromInitStrings()");
		}

		return ret;
	}
	
	public static DTDateTime toLocal(DTDateTime gmtTime)
	{
		// Conversion uses the DST offset field, not m_gmtOffset.
		return DTUtils.toLocal(gmtTime, TPMGlobals.getDstOffset());
	}
	
	public static DTDateTime fromLocal(DTDateTime localTime)
	{
		// Inverse of toLocal, using the same DST offset.
		return DTUtils.fromLocal(localTime, TPMGlobals.getDstOffset());
	}
	
	/**
	 * returns string to display for label with tractor lock indication
	 */
	public static String getLockedTractorLabel(boolean useName)
	{
		// Stays "" when the name is empty or an exception occurs.
		String ret = ""; 
		
		try
		{
			LinkedRT lrt = TPMGlobals.getLinkedRT();
			String name = ""; 
			
			// true selects the tractor name, false selects the RT address.
			if (useName)
				name = lrt.getTractorName(); 
			else
				name = lrt.getRTAddress();
			
			if (!StrUtils.isEmpty(name))
			{
				// A locked RT is wrapped in asterisks, so tractor "T12" shows as "*T12*". An
				// unlocked one shows as "T12".
				if (lrt.isRTLockedInShell()) 
					ret = "*" + name + "*";
				else
					ret = name; 
			}
		}
		catch (Exception e)
		{
			SysLog.add(e,  "getLockedTractorLabel");
		}
		
		return ret; 
	}//getLockedTractorLabel
	
	//return true if driver-provided current time is valid relative to most 
	//recent Bluetooth-provided GPS time, false if date/time is too far off
	//pass in null to use local time
	public static boolean isSystemTimeValid(DTDateTime now)
	{
		// null means "check the device's current time".
		if (now == null)
			now = DTDateTime.now();
		
		try
		{
			// Only AVL fresh enough for getRecentAVLData counts. With no recent AVL the method
			// falls through and returns true.
			AVLData avl = getRecentAVLData(); 
			if (avl != null)
			{
				if (avl.hasValidGPS())
				{
					DTTimeSpan ts = new DTTimeSpan(now, avl.getDateTime());
					long minutes = Math.abs(ts.getTotalMinutes()); 
					// The limit is twice the AVL valid time. With a valid time of 10, a 25-minute
					// gap gives 25 > 20, so the time is invalid. A valid time of 0 makes any
					// nonzero minute difference invalid.
					if (minutes > (Config.getInstance().RealTime.getAVLValidTime() * 2)) 
						return false; 
				}
			}
		}
		catch (Exception e)
		{
			// An error is logged, and the time is then accepted as valid.
			SysLog.add(e,  "isSystemTimeValid");
		}
		
		return true; 
	}//isSystemTimeValid
	
	public static RunMon getRunMon()
	{
		// null when no monitor is running, meaning before startRunMon or after stopRunMon.
		return m_runMon; 
	}
	
	public static void stopRunMon()
	{
		try
		{
			if (m_runMon != null)
			{
				// The stop signal is sent only to a monitor whose thread is still alive. The
				// reference is dropped in either case.
				if (m_runMon.isAlive())
					m_runMon.stopRunning(); 
			}
		}
		catch (Exception e)
		{
			SysLog.add(e,  "stopRunMon");
		}
		
		m_runMon = null; 
	}
	
	public static void startRunMon(iFeedbackSink feedbackSink)
	{
		// Stops any previous monitor first, so these methods never leave two monitors tracked at
		// once.
		stopRunMon(); 
		
		m_runMon = new RunMon(feedbackSink); 
		if (m_runMon != null)
			m_runMon.start(); 
	}
	
	public static void restartRunMon(iFeedbackSink feedbackSink)
	{
		stopRunMon(); 
		// Waits between stopping the old monitor and starting the new one.
		GenUtils.pause(1000); 
		startRunMon(feedbackSink); 
	}
	
	public synchronized static void sendPendingDataASAP()
	{
		try
		{
			// With no monitor the request is silently dropped. The same applies to the download
			// requests below.
			if (m_runMon != null)
				m_runMon.sendPendingDataASAP();
		}
		catch (Exception e)
		{
			SysLog.add(e,  "sendPendingDataASAP");
		}
	}
	
	public synchronized static void downloadAPDataNow()
	{
		try
		{
			if (m_runMon != null)
			{
				// Resets the download state before asking the monitor for an immediate
				// access-point download.
				SystemState.resetDLState(); 
				m_runMon.downloadAPDataASAP();
			}
		}
		catch (Exception e)
		{
			SysLog.add(e,  "downloadAPDataNow");
		}
	}
	
	public synchronized static void downloadAVLDataNow()
	{
		try
		{
			if (m_runMon != null)
			{
				// Resets the RT state before requesting an immediate AVL download.
				SystemState.resetRTState(); 
				m_runMon.downloadAVLDataASAP();
			}
		}
		catch (Exception e)
		{
			SysLog.add(e,  "downloadAPDataNow");
		}
	}//downloadAVLDataNow
	
	public synchronized static void downloadAllDataNow()
	{
		// AVL first, then access point. Both are synchronized on the class, and the lock is
		// reentrant, so the nested calls do not block.
		downloadAVLDataNow(); 
		downloadAPDataNow();
	}
	
	public synchronized static int getNetDispatchThreadStep()
	{
		return m_netDispatchThreadStep;
	}
	
	public synchronized static void setNetDispatchThreadStep(int value)
	{
		// Written by the net dispatch thread and read by getDiagAppState.
		m_netDispatchThreadStep = value;
	}
	
	public synchronized static int getBtDispatchThreadStep()
	{
		return m_btDispatchThreadStep;
	}
	
	public synchronized static void setBtDispatchThreadStep(int value)
	{
		// Written by the Bluetooth dispatch thread and read by getDiagAppState.
		m_btDispatchThreadStep = value;
	}
	
	public static void pauseBluetooth(int pauseType, int secs)
	{
		try
		{
			// secs is used only for BT_PAUSE_MISC. The other two types read their duration from
			// Config, and an unknown type leaves 0.
			int pause = 0; 
			switch (pauseType)
			{
				case BT_PAUSE_MISC: pause = secs; break;
				case BT_PAUSE_INPUT: pause = Config.getInstance().Shell.getBluetoothPauseOnInput(); break;
				case BT_PAUSE_INSPECTION: pause = Config.getInstance().Shell.getBluetoothPauseOnInspection(); break;
				default: break;
			}
			
			// A zero or negative pause does nothing, and so does a missing monitor.
			if (pause > 0)
			{
				if (m_runMon != null)
					m_runMon.pauseBluetooth(pause); 
			}
		}
		catch (Exception e)
		{
			SysLog.add(e,  "pauseBluetooth");
		}
	}//pauseBluetooth

	public static NetworkConditions getNetworkConditionsProvider() { return m_networkConditions; }
	public static EventsLog getEventsLog() { return m_mevLog; }
	
	public static int getGmtOffset() { return m_gmtOffset; }
	public static void setGmtOffset(int value) { m_gmtOffset = value; }
	public static int getDstOffset() { return m_dstOffset; }
	public static void setDstOffset(int value) { m_dstOffset = value; }
	public static void setScreenHeight(int value) { m_screenHeight = value; }
	public static int getScreenHeight() { return m_screenHeight; }
	public static void setScreenWidth(int value) { m_screenWidth = value; }
	public static int getScreenWidth() { return m_screenWidth; }
	/**
	 * Unlike the other accessors this method is not static, so it needs an instance of the class.
	 */
	public int getMaxAllowedThreads() { return m_maxThreads; }
	/**
	 * The alive timestamps are backdated by initialize() and updated by the dispatch threads under
	 * the class lock.
	 */
	public synchronized static DTDateTime getNetDispatchAliveTimestamp() { return m_netDispatchAliveTimestamp; }
	public synchronized static void setNetDispatchAliveTimestamp(DTDateTime value) { m_netDispatchAliveTimestamp = value; }
	public synchronized static DTDateTime getBtDispatchAliveTimestamp() { return m_btDispatchAliveTimestamp; }
	public synchronized static void setBtDispatchAliveTimestamp(DTDateTime value) { m_btDispatchAliveTimestamp = value; }
	public static boolean isDebug() { return m_debug; }
	public static void setDebug(boolean value) { m_debug = value; }
	public static boolean isEmulator() { return m_emulator; }
	public static void setEmulator(boolean value) { m_emulator = value; }
	public static boolean isDemo() { return m_demo; }
	public static void setDemo(boolean value) { m_demo = value; }
	public static int getDebugMultiplyEvents() { return m_debugMultiplyEvents; }
	public static void setDebugMultiplyEvents(int value) { m_debugMultiplyEvents = value; }
	public static boolean isPremiumAllowed() { return m_premiumAllowed; }
	
	public static void setPremiumAllowed(boolean allowPremium) 
    {
		m_premiumAllowed = allowPremium;
	}//setPremiumAllowed
	
	public static DTDateTime getLoginProcessStart() { return m_loginProcessStart; }
	public static void setLoginProcessStart(DTDateTime value) { m_loginProcessStart = value; }
	public static String getDriverID() { return m_driverID; }
	
	public static void setDriverID(String value) 
	{ 
		// A null ID is stored as "".
		m_driverID = StrUtils.notNullStr(value); 
		// Demo mode is on exactly when the ID is "123". Any other ID switches it off.
		setDemo(m_driverID.equals("123"));
	}
	
	public static String getDriverName() { return m_driverName; }
	public static void setDriverName(String value) { m_driverName = value; }
	
	public static boolean isBluetoothSaveOn() { return m_bluetoothSaveMode; }
	public static void setBluetoothSaveMode(boolean value) { m_bluetoothSaveMode = value; }
	
	public static int getDefaultSkin() { return m_defaultSkin; }
	
	public static void setDefaultSkin(int value) 
	{ 
		// Stores the skin id that GrxStyler reports after selection, which may differ from the
		// requested value.
		GrxStyler.selectSkin(value);
		m_defaultSkin = GrxStyler.getSkinId();
	}
	
	public static DTDateTime getStartTime() { return m_startTime; }
	/**
	 * Minutes since m_startTime, which initialize() sets.
	 */
	public static long getUpTime() { return new DTTimeSpan(m_startTime).getTotalMinutes(); } //minutes since start
	
	public static int getPlatformId() { return m_platformId; }
	
	public static void setPlatformId(int value) 
	{ 
		m_platformId = value; 
		// Any value other than J2ME (0) or RIM (1) is coerced to ANDROID (2). For example, 7
		// becomes 2.
		if ((m_platformId != PLATFORM_ID_J2ME) && (m_platformId != PLATFORM_ID_RIM))
			m_platformId = PLATFORM_ID_ANDROID;
	}
	
	public static String getPlatformName() { return m_platformName; }
	
	public static String getOS()
	{
			String s = ""; 
			
			// Maps the platform id to a lowercase OS name.
			switch (getPlatformId())
			{
				case PLATFORM_ID_ANDROID: s = "android"; break;
				case PLATFORM_ID_J2ME: s = "j2me"; break;
				case PLATFORM_ID_RIM: s = "rim"; break;
			}
			
			return s;
	}//getOS
	
	public static boolean isRIM() { return (getPlatformId() == PLATFORM_ID_RIM); }
	
	public static void toggleRIMSendMethod() 
	{
		// Compares without case. If the current value is the ON string it switches to OFF, and any
		// other value, unset included, switches to ON.
		if (BB_URL_EXTRA_PARAMETER_ON.equalsIgnoreCase(HttpSettings.getDeviceSpecificURLParameters()))
			HttpSettings.setDeviceSpecificURLParameters(BB_URL_EXTRA_PARAMETER_OFF);
		else
			HttpSettings.setDeviceSpecificURLParameters(BB_URL_EXTRA_PARAMETER_ON);
	}
	
	public static String getRIMSendUrlParameter() { return HttpSettings.getDeviceSpecificURLParameters(); }
	public static void setRIMSendUrlParameter(String value) { HttpSettings.setDeviceSpecificURLParameters(value); }
	public static boolean areIndicatorsVisible() { return m_indicatorsVisible; }
	public static void toggleIndicatorsVisibility() { m_indicatorsVisible = !m_indicatorsVisible; }
	
	public static BeepsReasons getBeepsReasons() 
	{
		// Created on demand if initialize() has not run yet. This copy has no limit set.
		if (m_beepsReasons == null)
			m_beepsReasons = new BeepsReasons();
		return m_beepsReasons;
	}
	
	public static boolean isTruckInMotion() { return m_isTruckInMotion; } 
	public static void setTruckInMotion(boolean value) { m_isTruckInMotion = value ; }
	
	public static String getActiveLanguage() { return m_activeLanguage; }
	
	public static void setActiveLanguage(String value) 
	{ 
		// Null becomes "" and is then trimmed. A blank or empty result falls back to "English".
		m_activeLanguage = StrUtils.notNullStr(value).trim();
		if (StrUtils.isEmpty(m_activeLanguage))
			m_activeLanguage = "English";
	}
	
	public static boolean isLenUnitKm() { return m_lenUnitKm; }
	/**
	 * Unit symbol, either "km" or "mi", following m_lenUnitKm.
	 */
	public static String getLenUnitSymbol() { return isLenUnitKm() ? "km" : "mi"; }
	public static void setLenUnitKm(boolean value) { m_lenUnitKm = value; }
	public static boolean isOfflineLoginMode() { return m_offlineLoginMode; }
	public static void setOfflineLoginMode(boolean value) { m_offlineLoginMode = value; }
	public static AVLQueue getAVLQueue() { return m_avlQueue; }
	
	public static float getDSLocationLatitude() { return m_dsLocationLatitude; }
	public static void setDSLocationLatitude(float value) { m_dsLocationLatitude = value; }
	public static float getDSLocationLongitude() { return m_dsLocationLongitude; }
	public static void setDSLocationLongitude(float value) { m_dsLocationLongitude = value; }
	
	public static String getDSLocationText() { return m_dsLocationText; }
	public static void setDSLocationText(String value) { m_dsLocationText = value; }
	
	public static String getStatsString(int stats, EventsLog log)
	{
		// Values outside STAT_FIRST..STAT_LAST match no case and return "".
		String ret = "";
		switch (stats)
		{
			case STAT_RT:
				// Each case has its own try, so a failing source shows "err" for that statistic
				// only and is logged.
				try
                {
					if (Config.getInstance().RealTime.isActive())
						ret = "RT " + AVLDataStorage.statString();
                    else ret = "RT off"; 
                }
                catch (Exception e)
                {
                	SysLog.add(e, "getStatsString");
                	ret = "err";
                }
				break;
			case STAT_AP:
				try
                {
					if (Config.getInstance().AccessPoint.isActive())
						ret = "AP " + APDataStorage.statString();
					else ret = "AP off";
                }
                catch (Exception e)
                {
                	SysLog.add(e, "getStatsString");
                	ret = "err";
                }
                break;
			case STAT_NET:
				try
                {
					ret = "NET " + ConnectStats.statStringNET();
                }
                catch (Exception e)
                {
                	SysLog.add(e, "getStatsString");
                	ret = "err";
                }
                break;
			case STAT_UDP:
				try
                {
					ret = "UDP " + ConnectStats.statStringUDP();
                }
                catch (Exception e)
                {
                	SysLog.add(e, "getStatsString");
                	ret = "err";
                }
                break;
			case STAT_BT:
				try
                {
					ret = "BT " + ConnectStats.statStringBT();
                }
                catch (Exception e)
                {
                	SysLog.add(e, "getStatsString");
                	ret = "err";
                }
                break;
			case STAT_AVL:
				try
                {
					ret = "AVL " + ConnectStats.statAVLStreaks();
                }
                catch (Exception e)
                {
                	SysLog.add(e, "getStatsString");
                	ret = "err";
                }
                break;
			case STAT_VSN:
				try
                {
					ret = HttpMessage.getAppName() + " v." + HttpMessage.getAppVersion();
                }
                catch (Exception e)
                {
                	SysLog.add(e, "getStatsString");
                	ret = "err";
                }
                break;
			case STAT_EVT:
				try
				{
					// A null log shows "-/-/-" instead of asking EventsStorage.
					ret = "EV " + ((log == null) ? "-/-/-" : EventsStorage.getInstance().statString(log));
				}
				catch (Exception e)
                {
                	SysLog.add(e, "getStatsString");
                	ret = "err";
                }
				break;
			case STAT_SN:
				try
                {
					ret = "PID " + StrUtils.longToPretty(BTConfig.getPhoneID());
                }
                catch (Exception e)
                {
                	SysLog.add(e, "getStatsString");
                	ret = "err";
                }
                break;
			case STAT_INOUT:
				try
                {
					ret = "InOut " + ConnectStats.statStringInOut();
                }
                catch (Exception e)
                {
                	SysLog.add(e, "getStatsString");
                	ret = "err";
                }
                break;
			case STAT_TRUCK:
				try
                {
					// Uses the tractor-name form of the label, with asterisks when locked.
					ret = "Truck " + getLockedTractorLabel(true);
                }
                catch (Exception e)
                {
                	SysLog.add(e, "getStatsString");
                	ret = "err";
                }
                break;
			case STAT_HRDWR:
				try
                {
					// Battery level and radio signal strength come from the NetworkConditions that
					// initialize() creates.
					ret = "Bat " + m_networkConditions.getBatteryLevel() + ", Sig " + m_networkConditions.getRadioSignalStrength(); 
                }
                catch (Exception e)
                {
                	SysLog.add(e, "getStatsString");
                	ret = "err";
                }
                break;
		}
		
		return ret;
	}//getStatsString
	
	/**
	 * returns a vector of strings representing current application settings, suitable for user diagnostics
	 */
	public static Vector<String> getDiagAppSettings()
	{
		Vector<String> list = new Vector<String>();
		DTDateTime now = new DTDateTime(); 
		// The uptime span is computed before the try from the current time and m_startTime.
		DTTimeSpan ts = new DTTimeSpan(now, getStartTime());
				
		// One try for the whole list. A failure keeps the lines added so far and logs the error.
		try
		{
			list.addElement("[General]");
			list.addElement("Phone ID: " + BTConfig.getPhoneID());
			list.addElement("Platform: " + m_platformName);
			
			//try to get screen info for debug
			list.addElement("Scr WxH: " + TPMGlobals.getScreenWidth() + "x" + TPMGlobals.getScreenHeight());
			
			list.addElement("Application: " + HttpMessage.getAppName());
			list.addElement("Version: " + HttpMessage.getAppVersion());
			
			list.addElement("Debug mode: " + StrUtils.bToYesNo(TPMGlobals.isDebug()));
			list.addElement("Demo mode: " + StrUtils.bToYesNo(TPMGlobals.isDemo()));
			list.addElement("Emulator: " + StrUtils.bToYesNo(TPMGlobals.isEmulator()));
			
			list.addElement("Http URL: " + HttpSettings.getSendUrl());
			list.addElement("UDP URL: " + HttpSettings.getUdpUrl());
			list.addElement("HTTP Debug: " + StrUtils.bToYesNo(HttpSettings.isHttpDebuggingOn()));
			list.addElement("Sender name (BDAddr): " + HttpSettings.getSenderName());
			list.addElement("Sender key: " + HttpSettings.getSenderKey());
			
			list.addElement("Device URL extras: " + HttpSettings.getDeviceSpecificURLParameters());
			
			list.addElement("RT Conn. attempts: " + BTConfig.getMaxConnectAttempts());
			list.addElement("Dist. unit: " + TPMGlobals.getLenUnitSymbol());
			
			list.addElement("DTDateTime: " + now.toUniversalString());
			// The same instant shown after the DST-offset conversion.
			list.addElement("Local time: " + TPMGlobals.toLocal(now).toUniversalString());
			// Total minutes are cast to int before formatting as days, hours and minutes.
			list.addElement("UpTime (d h:mm): " + StrUtils.minutesToPretty((int)ts.getTotalMinutes(), true));
		}
		catch (Exception e)
		{
		    SysLog.add(e, "getDiagAppSettings");
	    }
		
		return list;
	}//getDiagAppSettings
	
	/**
	 * returns a vector of strings representing current application state, suitable for user diagnostics
	 */
	public static Vector<String> getDiagAppState()
	{
		Vector<String> list = new Vector<String>();
		
		// If any line throws, the list is returned as built up to that point and the error is
		// logged.
		try
		{
			list.addElement("[Phone resources]");
			list.addElement("Total mem: " + StrUtils.longToPretty(Runtime.getRuntime().totalMemory()));
			list.addElement("Free mem: " + StrUtils.longToPretty(Runtime.getRuntime().freeMemory()));
			list.addElement("Threads: " + Thread.activeCount());		
			
			list.addElement("-");
			list.addElement("[Stats]");
			list.addElement("Events to send/sent: " + EventsStorage.getInstance().statString());
			list.addElement("Conn: " + ConnectStats.statString());
			list.addElement("AccessPoint: " + APDataStorage.statString());
			list.addElement("RealTime: " + AVLDataStorage.statString());
			
			// Shown as ID/cycle, for example "3/1520".
			list.addElement("Net thread: " + TPMGlobals.getNetDispatchThreadID() + "/" + TPMGlobals.getNetDispatchThreadCycle());
			list.addElement("Net thread step: " + TPMGlobals.getNetDispatchThreadStep());
				
			list.addElement("BT thread: " + TPMGlobals.getBtDispatchThreadID() + "/" + TPMGlobals.getBtDispatchThreadCycle());
			list.addElement("BT thread step: " + TPMGlobals.getBtDispatchThreadStep());
			
			list.addElement("-");
			list.addElement("[Common]");
			list.addElement("Phone ID: " + BTConfig.getPhoneID());
			list.addElement("Platform: \"" + m_platformName + "\"");
			
			//try to get screen info for debug
			list.addElement("Scr WxH: " + TPMGlobals.getScreenWidth() + "x" + TPMGlobals.getScreenHeight());

			list.addElement("Driver ID: \"" + getDriverID() + "\"");
			list.addElement("Driver name: \"" + getDriverName() + "\"");

			list.addElement("Linked RT: \"" + TPMGlobals.getLinkedRT().getRTAddress() + "\""); //linked address
			list.addElement("Linked RT: \"" + TPMGlobals.getLinkedRT().getTractorName() + "\""); //linked tractor number
			list.addElement("Locked: " + StrUtils.bToYesNo(TPMGlobals.getLinkedRT().isRTLockedInShell()));
			
			list.addElement("Exclusive RT: " + StrUtils.bToYesNo(isExclusiveRT()));

			list.addElement("DST offset: " + TPMGlobals.getDstOffset());
			list.addElement("Demo mode: " + StrUtils.bToYesNo(TPMGlobals.isDemo()));
			list.addElement("Debug mode: " + StrUtils.bToYesNo(TPMGlobals.isDebug()));
			list.addElement("Emulator: " + StrUtils.bToYesNo(TPMGlobals.isEmulator()));
			list.addElement("Premium: " + StrUtils.bToYesNo(TPMGlobals.isPremiumAllowed()));
			list.addElement("Bluetooth save: " + (m_bluetoothSaveMode ? "ON" : "OFF"));
			list.addElement("In BT discovery: " + StrUtils.bToYesNo(isInBTDiscovery()));
			list.addElement("In BT download: " + StrUtils.bToYesNo(isInBTDownload()));

			list.addElement("Last burst: " + (getLastBurst() == null ? "null" : getLastBurst().toString()));
			list.addElement("Last AVL: " + (getLastAVLData() == null? "null" : getLastAVLData().toString()));
			list.addElement("AVL time: " + (m_lastAVLTimestamp == null ? "null" : m_lastAVLTimestamp.toUniversalString()));
			list.addElement("AVL addr: " + m_lastAVLBdAddr);
			list.addElement("Custom AVL: " + BTConfig.getCustomAVLData());
			// Operational state 1 is shown as "Inside HOS". isExclusiveRT tests the same state.
			list.addElement("Inside HOS: " + StrUtils.bToYesNo(AvlProcessorThread.getInstance().getOperationalState() == 1));

			list.addElement("Settings dirty: " + StrUtils.bToYesNo(isDirty()));

			list.addElement("-");
			list.addElement("[Sending]");
			StrUtils.addToVector(list, HttpSettings.getDiagStrings());
			// Time of the last HTTP connection, from HttpSend.
			list.addElement("Last conn.: " + HttpSend.getLastHttpTimestamp().toUniversalString());
			
			list.addElement("-");
			list.addElement("[DriverSession]");
			StrUtils.addToVector(list, DriverSessionState.getInstance().getDiagStrings());
				
			list.addElement("-");
			list.addElement("[Vehicles]");
			list.addElement("Fleet size: " + String.valueOf(Fleet.getInstance().getFleetSize()));
			StrUtils.addToVector(list, Vehicles.getInstance().getDiagStrings());
			
			list.addElement("-");
			list.addElement("[Bluetooth]");
			list.addElement("Bluetooth save: " + (m_bluetoothSaveMode ? "ON" : "OFF"));
			list.addElement("AVLStorage size: " + AVLDataStorage.getCount());
			list.addElement("Last RT serial: " + BTConfig.getRTSerialNo());
			list.addElement("Last AVL: " + (getLastAVLData() == null? "null" : getLastAVLData().toString()));

			list.addElement("-");
			list.addElement("[RouteTracker Info]");
			// The RT info section lists its details only when info is available. Otherwise it
			// shows a placeholder line.
			if (TPMGlobals.getLinkedRT().isInfoAvailable())
				StrUtils.addToVector(list, TPMGlobals.getLinkedRT().getInfo().getDiagStrings());
			else list.addElement("Not available yet");
			
			list.addElement("-");
			list.addElement("[Access Point]");
			list.addElement("Num of files: " + APDataStorage.getCount(true));
			list.addElement("Used space: " + APDataStorage.usedSpace());
			list.addElement("Max. file chunk: " + APDataStorage.getMaxChunkSize());
			list.addElement("Stats: " + APDataStorage.statString());
			StrUtils.addToVector(list, APDataStorage.listFiles());
			
			list.addElement("-");
			list.addElement("[SMS]");
			list.addElement("Number of SMS: " + SmsLog.getCount()); 
			list.addElement("Unread: " + SmsLog.getUnread()); 
			list.addElement("Unanswered: " + SmsLog.getUnanswered()); 
			list.addElement("Dirty: " + SmsLog.isDirty()); 
		}
		catch (Exception e)
		{
		    SysLog.add(e, "getDiagAppState");
		}
		
		return list;
	}//getDiagAppState
	
	public static boolean isDirty() { return m_dirty; } 
	/**
	 * save() clears the flag after a successful write.
	 */
	public static void setDirty(boolean value) { m_dirty = value; }
	
	public static LinkedRT getLinkedRT()
	{
		// Created on demand so callers always get a non-null LinkedRT, even before initialize().
		if (m_linkedRT == null)
			m_linkedRT = new LinkedRT();
		
		return m_linkedRT;
	}
	
	public static boolean isExclusiveRT()
	{
		boolean ret = false;
		LinkedRT lrt = getLinkedRT();
		
		// An RT counts as exclusive only while operational state is 1 or the RT is locked in the
		// shell. Even then, a linked RT must exist.
		if ((AvlProcessorThread.getInstance().getOperationalState() == 1) || lrt.isRTLockedInShell())
			ret = lrt.hasLinkedRT(); 
		
		return ret; 
	}//isExclusiveRT
	
	public static boolean isBTIdle()
	{
		// An emulator always counts as idle. Otherwise Bluetooth is idle only when neither
		// discovery nor download is running.
		return (isEmulator() ? true : (!isInBTDiscovery() && !isInBTDownload()));
	}
	
	public static boolean isInBTDiscovery() { return m_inBTDiscovery; } 
	public static void setInBTDiscovery(boolean value) { m_inBTDiscovery = value; } 
	public static boolean isInBTDownload() { return m_inBTDownload; } 
	public static void setInBTDownload(boolean value) { m_inBTDownload = value; } 
	
	public static boolean isInitialized() { return m_isInitialized; }
	public static void setInitialized(boolean value) { m_isInitialized = value; } 
	
	public static AVLBurst getLastBurst() { return m_lastBurst; } 
	public static void setLastBurst(AVLBurst value) { m_lastBurst = value; } 
	
	public synchronized static AVLData getRecentAVLData()
	{
		AVLData data = null;

		// Both the record and its arrival time must be set. Before the first setLastAVLData the
		// method returns null.
		if ((m_lastAVLData != null) && (m_lastAVLTimestamp != null))
		{
			int avlValidMins = Config.getInstance().RealTime.getAVLValidTime();
			
			// A valid time of 0 turns off the age check, and the last record is returned however
			// old it is.
			if (avlValidMins == 0)
				data = m_lastAVLData; 
			else
			{
				// Age is measured from arrival. With a valid time of 5, a record stored 3 minutes
				// ago is returned, and one stored 6 minutes ago gives null.
				if (new DTTimeSpan(m_lastAVLTimestamp).getTotalMinutes() <= avlValidMins)
					data = m_lastAVLData;
			}
		}//got AVL data
		
		return data; 
	}//getRecentAVLData
	
	public synchronized static AVLData getLastAVLData() { return m_lastAVLData; } 
	public synchronized static DTDateTime getLastAVLDataTimestamp() { return m_lastAVLTimestamp; } 
	public synchronized static String getLastAVLBdAddr() { return StrUtils.notNullStr(m_lastAVLBdAddr); } 
	public synchronized static void setLastAVLData(AVLData value, String bdAddr) 
	{  
		m_lastAVLData = value; 
		// Stamps the arrival time now, under the same lock as the record, so getRecentAVLData
		// never pairs a record with another record's time.
		m_lastAVLTimestamp = new DTDateTime();
		m_lastAVLBdAddr = bdAddr;
	} 
	
	public static AVLData getDSChangeAVLData() { return m_dsChangeAVLData; } 
	public static String getDSChangeAVLBdAddr() { return m_dsChangeAVLBdAddr; }
	
	public static boolean isExecuteAutoLogined() { return m_isExecuteAutoLogined; } 
	public static void setExecuteAutoLogined(boolean isAutoLogin) { m_isExecuteAutoLogined = isAutoLogin;}
	
	/**
	 * Not synchronized. The record and address are replaced together without taking the class
	 * lock.
	 */
	public static void setDSChangeAVLData(AVLData value, String bdAddr)
	{
		m_dsChangeAVLData = value;
		m_dsChangeAVLBdAddr = bdAddr;
	}
	
	public static AVLData getRecentDSChangeAVLData()
	{
		AVLData data = null;
		
		// A record with no date-time is treated as absent.
		if ((m_dsChangeAVLData != null) && (m_dsChangeAVLData.getDateTime() != null))
		{
			int avlValidMins = Config.getInstance().RealTime.getAVLValidTime();
			
			// As in getRecentAVLData, 0 means no age limit.
			if (avlValidMins == 0)
				data = m_dsChangeAVLData; 
			else
			{
				// Age is taken from the record's own date-time, not from when it was stored.
				if (new DTTimeSpan(m_dsChangeAVLData.getDateTime()).getTotalMinutes() <= avlValidMins)
					data = m_dsChangeAVLData;
			}
		}//got AVL data
		
		return data;
	}//getRecentDSChangeAVLData
	
	//HOSAVL Model 
	public static void setHOSModel(boolean flag) { m_isHOSModel = flag; } 	//set HOSModel availability 
	public static boolean isHOSModel() { return m_isHOSModel; } 			//get availability of HOSModel deployment 

	/**
	 * Only stored and returned here.
	 */
	public static void setExitNormally(boolean flag) {m_isExitNormally = flag;}		//set exit normally flag 
	public static boolean isExitNormally() { return m_isExitNormally; } 			//get exit normally flag
	
	/**
	 * initialize() resets this to false.
	 */
	public static void setForceRestart(boolean value) {m_forceRestart = value; }
	public static boolean isForceRestart() { return m_forceRestart; }
	
	/**
	 * Holds the activity reference until another registration replaces it.
	 */
	public static void registerShellActivity(Activity activity) { m_shellActivity = activity; }
	public static Activity getShellActivity() { return m_shellActivity; }
	
	public static boolean isNewBigResetProcessing() { return m_newBigResetProcessing; }
	/**
	 * initialize() resets this to false.
	 */
	public static void setNewBigResetProcessing(boolean value) { m_newBigResetProcessing = value; }
}//TPMGlobals
