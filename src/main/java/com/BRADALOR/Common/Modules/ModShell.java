/*
 * Holds the shell module's settings as typed fields, loads them from a keyword-tagged init string,
 * writes them back in the same form and lists them for diagnostics. initialize first restores
 * every setting to its DFT_ constant. It then looks up each KWD_ keyword through
 * StrUtils.getParseValue, passing the current field as the fallback, and sends the result through
 * the matching setter, so the setters' range rules also apply on load. toInitString writes the
 * same keywords after a module=SHELL prefix, so its output can be read back by initialize. The
 * remaining methods are accessors used by the rest of the program, plus two helpers that answer
 * UDP and slow BT connection questions from stored lists.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Common.Sound.AppSounds;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Vector;

/**
 * Implements iModuleConfig through setDefaults, initialize, toInitString, getDiagStrings, isActive
 * and setActive. All state lives in the instance fields below, and no method here synchronizes
 * access to them.
 */
public class ModShell implements iModuleConfig{

	/**
	 * Tags that name each setting inside the init string. Each one is read in initialize and
	 * written in toInitString, and every one except exit is also shown in getDiagStrings. Renaming
	 * a tag means an init string that uses the old tag loads the default instead.
	 */
	private final static String KWD_PING = "ping";
	private final static String KWD_PPNG = "ppng";
	private final static String KWD_RTDP = "rtdp";
	private final static String KWD_RTDR = "rtdr";
	/**
	 * The only public tag, so other code can refer to the premium-features setting by the same
	 * name this class parses and writes.
	 */
	public final static String KWD_PREM = "prem";
	private final static String KWD_SUDP = "sudp";
	private final static String KWD_SURL = "surl";
	private final static String KWD_SNDF = "sndf";
	private final static String KWD_BTRM = "btrm";
	private final static String KWD_MEMM = "memm";
	private final static String KWD_DEBG = "debg";
	private final static String KWD_MLNK = "mlnk";
	private final static String KWD_EXIT = "exit";
	private final static String KWD_BTSV = "btsv";
	private final static String KWD_FITV = "fitv";
	private final static String KWD_PSTU = "pstu";
	private final static String KWD_OUTD = "outd";
	private final static String KWD_SIGP = "sigp";
	private final static String KWD_UDPU = "udpu";
	private final static String KWD_UDPM = "udpm";
	private final static String KWD_XTPR = "xtpr";
	private final static String KWD_UDPA = "udpa";
	private final static String KWD_NTHR = "nthr";
	private final static String KWD_BTHR = "bthr";
	private final static String KWD_UDPR = "udpr";
	private final static String KWD_VOLK = "volk";
	private final static String KWD_BTPT = "btpt";
	private final static String KWD_BTPI = "btpi";
	private final static String KWD_ASTD = "astd";
	private final static String KWD_SLNL = "slnl";
	private final static String KWD_AURL = "aurl";
	private final static String KWD_RURL = "rurl";
	private final static String KWD_NERD = "nerd";
	private final static String KWD_ACED = "aced";
	private final static String KWD_BCED = "bced";
	private final static String KWD_SYSS = "syss";	
	private final static String KWD_DLDT = "dldt";
	private final static String KWD_ARSM = "arsm";
	private final static String KWD_BTCA = "btca";
	private final static String KWD_RTSR = "rtsr";
	private final static String KWD_BTDE = "btde";
	private final static String KWD_APNE = "apne";
	private final static String KWD_APND = "apnd";
	
	/**
	 * These four tags were added after the main group, but they follow the same parse, write and
	 * diagnostic path as the others.
	 */
	private final static String KWD_SLBM = "slbm";
	private final static String KWD_SLBN = "slbn";
	private final static String KWD_DFNL = "dfnl";
	private final static String KWD_IPCE = "ipce";
	
	/**
	 * Values intended for the btsv setting. setBtSave stores any int, so nothing here limits the
	 * field to these three; the default is BTSV_AVAIL_IN_SHELL.
	 */
	public final static int BTSV_NOT_AVAIL = 0;
	public final static int BTSV_AVAIL_IN_SHELL = 1;
	public final static int BTSV_AUTO_IN_SHELL = 2;
	
	/**
	 * Defaults applied by setDefaults. Units follow the getter names, so the inactivity ping is in
	 * seconds and the periodic ping in minutes.
	 */
	private final static int DFT_INACTIVITY_PING_EVERY_SECS = 900;
	private final static int DFT_PERIODIC_PING_EVERY_MIN = 60;
	private final static int DFT_DOWNLOAD_AVL_EVERY_SECS = 125;
	private final static int DFT_DOWNLOAD_AVL_RETRY_SECS = 60;
	private final static int DFT_FLEET_REFRESH_INTERVAL = 0;
	private final static int DFT_DOWNLOAD_AVL_SLOW_RETRY_SECS = 60;
	/**
	 * These negative defaults are assigned directly, and their setters accept any int, so -1 stays
	 * unless the init string overrides it.
	 */
	private final static int DFT_CONN_DISCOVERY_AFTER_ERRORS = -1;
	private final static int DFT_AUTO_PIN_AFTER_ERRORS = -1;
	private final static int DFT_AUTO_PIN_DELAY = 6;
	
	private final static int DFT_SLOW_BT_CONN_ATTEMPTS = 2;
	/**
	 * With "*", isModelSlowBTConn answers true for every model until an slbm value replaces it.
	 */
	private final static String DFT_SLOW_BT_CONN_MODELS = "*";
	private final static int DFT_DAYS_FROM_LOGOUT_FOR_NETWORK_LOGIN = 0;
	
	private final static int DFT_DOWNLOAD_LED_TIMEOUT_MIN = 15;
	private final static boolean DFT_BT_ROAMING_ALLOWED = false;
	private final static boolean DFT_PREMIUM_FEATURES = true;
	private final static int DFT_URL_SWITCH_MIN = 120;
	private final static int DFT_UDP_SWITCH_MIN = 30;
	private final static boolean DFT_UDP_ACTIVE = false;
	private final static boolean DFT_UDP_RESPONSES = false;
	private final static String DFT_UDP_URLS = "203.0.113.10:9139";
	/**
	 * Entries in service:message form, matched by useUdpForMessage. With this default the method
	 * returns true for service 102 with message 20 or 21, and for service 103 with message 21.
	 */
	private final static String DFT_UDP_MESSAGES = "102:20,102:21,103:21";
	private final static int DFT_MEMORY_MAINTENANCE = 60;
	private final static long DFT_SOUND_FLAGS = 0x7FFFFFFFFFFFFFFFL;
	private final static String DFT_DEBUG_FLAGS = "";
	private final static boolean DFT_MANUAL_LINKING_AVAIL = false;
	private final static String DFT_EXIT_CODE = "1414";
	private final static int DFT_BT_SAVE = BTSV_AVAIL_IN_SHELL;
	private final static int DFT_SEND_SYSLOG_ON_LINES = 0;
	private final static String DFT_POST_URSL = "";
	private final static boolean DFT_AUTO_RESUME_SESSION = true;
	private final static int DFT_BT_CONN_ATTEMPTS = 1;  
	
	private final static boolean DFT_DOWNLOAD_AFTER_LOGOUT = false;
	private final static boolean DFT_EXTRA_PROCESSING_FLAG = false;
	private final static int DFT_MIN_SIGNAL_STRENGTH_PERCENT = 5;
	/**
	 * 12 * 60 is 720 seconds and 10 * 60 is 600. Both are nonzero and above 30, so they already
	 * meet the floor that the thread-timeout setters apply to parsed values.
	 */
	private final static int DFT_NET_THREAD_RESTART = 12 * 60;
	private final static int DFT_BT_THREAD_RESTART = 10 * 60; 
	private final static boolean DFT_VOLUME_KEYS_ACTIVE = true;
	private final static int DFT_BT_PAUSE_INPUT = 30;
	private final static int DFT_BT_PAUSE_INSPECTION = 90;
	private final static boolean DFT_ASK_SAFE_TO_DRIVE = true;
	private final static int DFT_SPEED_LIMIT_NO_LOGIN = 20;
	private final static String DFT_URLS_TO_ADD = "";
	private final static String DFT_URLS_TO_REMOVE = "";
	/**
	 * Comma-separated lists kept as text. This class only trims them and never parses the numbers.
	 */
	private final static String DFT_NETWORK_ERROR_DELAYS = "20,20,30,60,120,300";
	private final static String DFT_NETWORK_AP_COMM_ERROR_DELAYS = "30,60,120,600,1800";
	private final static String DFT_BT_COMM_ERROR_DELAYS = "5,5,10,20,120";
	private final static boolean DFT_INTERPROCESS_COMMANDS_ENABLED = false;
	
	

	/**
	 * Reported as the first diagnostic row, but not written by toInitString and not reset by
	 * setDefaults.
	 */
	private boolean m_active;

	/**
	 * Seconds between inactivity pings; getDiagStrings formats this value with secondsToPretty as
	 * it stands.
	 */
	private int     m_inactivityPingInterval;
	/**
	 * Minutes, unlike the inactivity ping. getDiagStrings multiplies it by 60 before formatting
	 * it.
	 */
	private int     m_periodicPingInterval;
	private int     m_avlDownloadInterval;
	private int     m_avlDownloadRetryInterval;
	private int     m_avlDownloadSlowRetryInterval;   
	private boolean m_BTRoamingAllowed;
	private boolean m_premiumFeatures;
	/**
	 * Minutes, per the diagnostic labels. The setters for this field and the next one raise
	 * negative values to 0 instead of ignoring them.
	 */
	private int     m_urlSwitchInterval;
	private int     m_udpSwitchInterval;
	private boolean m_udpActive;
	private boolean m_udpResponses;
	private String  m_udpUrls;
	private String  m_udpMessages;
	private int     m_memoryMaintenance;
	/**
	 * Stored, written and shown as a long. This class does not interpret the individual bits.
	 */
	private long    m_soundFlags;
	private String  m_debugFlags;
	private boolean m_manualLinkingAvailable;
	private String m_exitCode;
	/**
	 * Holds one of the BTSV_ values by default, but any parsed int is kept.
	 */
	private int m_btSave;
	private int m_fleetRefreshInterval;
	private String m_postUrls;
	private boolean m_downloadAfterLogout;
	private boolean m_extraProcessingFlag;
	private int m_minSignalStrengthPercent;
	private int m_netThreadTimeoutSecs;
	private int m_btThreadTimeoutSecs;
	private boolean m_volumeKeysActive;
	private int m_bluetoothPauseOnInput;
	private int m_bluetoothPauseOnInspection;
	private boolean m_askSafeToDrive;
	private int m_speedLimitNoLogin;
	private String m_urlsToAdd;
	private String m_urlsToRemove;
	/**
	 * These three delay lists are never null after a setter call, because each setter passes its
	 * input through StrUtils.notNullStr and then trims it.
	 */
	private String m_networkErrorsDelays;
	private String m_networkAPCommErrorsDelays;
	private String m_btCommErrorsDelays;
	private int m_sendSysLogOnLines;
	private int m_downloadLedTimeoutMin;
	private boolean m_autoResumeSessions;
	private int m_btConnAttempts;
	private int m_connDiscoveryAfterErrors;
	private int m_autoPinAfterErrors;
	private int m_autoPinDelay;
	
	/**
	 * The model list searched by isModelSlowBTConn. "*" and "-" are treated as special values and
	 * checked before any search.
	 */
	private String m_slowBTConnModels;
	private int m_slowBTConnAttemptsNumber;
	
	private int m_daysFromLogoutForNetworkLogin;
	private boolean m_interProcessCommandsEnabled;
	

	/**
	 * m_active is set only here. setDefaults fills every other field, so a new instance matches
	 * one that has been given an empty init string.
	 */
	public ModShell(){
		m_active = true;
		setDefaults();
	}
	
	/**
	 * Resets every setting except m_active to its DFT_ constant. A few values go through setters,
	 * and the defaults already satisfy those setters' rules; the rest are assigned directly.
	 */
	@Override
	public void setDefaults(){		
		m_inactivityPingInterval = DFT_INACTIVITY_PING_EVERY_SECS;
		m_periodicPingInterval = DFT_PERIODIC_PING_EVERY_MIN;
		setAvlDownloadInterval(DFT_DOWNLOAD_AVL_EVERY_SECS);
		m_avlDownloadRetryInterval = DFT_DOWNLOAD_AVL_RETRY_SECS;
		m_BTRoamingAllowed = DFT_BT_ROAMING_ALLOWED;
		m_premiumFeatures = DFT_PREMIUM_FEATURES;
		m_urlSwitchInterval = DFT_URL_SWITCH_MIN;
		m_udpSwitchInterval = DFT_UDP_SWITCH_MIN;
		m_udpActive = DFT_UDP_ACTIVE;
		m_udpResponses = DFT_UDP_RESPONSES;
		m_udpUrls = DFT_UDP_URLS;
		m_udpMessages = DFT_UDP_MESSAGES;
		m_memoryMaintenance = DFT_MEMORY_MAINTENANCE;
		m_soundFlags = DFT_SOUND_FLAGS;
		m_debugFlags = DFT_DEBUG_FLAGS;
		m_manualLinkingAvailable = DFT_MANUAL_LINKING_AVAIL;
		m_exitCode = DFT_EXIT_CODE;
		m_btSave = DFT_BT_SAVE;
		setFleetRefreshInterval(DFT_FLEET_REFRESH_INTERVAL);
		setExtraProcessingFlag(DFT_EXTRA_PROCESSING_FLAG);
		
		setDownloadAfterLogout(DFT_DOWNLOAD_AFTER_LOGOUT);
		setMinSignalStrengthPercent(DFT_MIN_SIGNAL_STRENGTH_PERCENT);
		m_netThreadTimeoutSecs = DFT_NET_THREAD_RESTART;
		m_btThreadTimeoutSecs = DFT_BT_THREAD_RESTART;
		m_volumeKeysActive = DFT_VOLUME_KEYS_ACTIVE;
		m_bluetoothPauseOnInput = DFT_BT_PAUSE_INPUT;
		m_bluetoothPauseOnInspection = DFT_BT_PAUSE_INSPECTION;
		m_askSafeToDrive = DFT_ASK_SAFE_TO_DRIVE;
		m_speedLimitNoLogin = DFT_SPEED_LIMIT_NO_LOGIN;
		m_urlsToAdd = DFT_URLS_TO_ADD;
		m_urlsToRemove = DFT_URLS_TO_REMOVE;
		m_networkErrorsDelays = DFT_NETWORK_ERROR_DELAYS;
		m_networkAPCommErrorsDelays = DFT_NETWORK_AP_COMM_ERROR_DELAYS;
		m_btCommErrorsDelays = DFT_BT_COMM_ERROR_DELAYS;
		m_sendSysLogOnLines = DFT_SEND_SYSLOG_ON_LINES;
		m_postUrls = DFT_POST_URSL;
		m_downloadLedTimeoutMin = DFT_DOWNLOAD_LED_TIMEOUT_MIN;
		m_autoResumeSessions = DFT_AUTO_RESUME_SESSION;
		m_btConnAttempts = DFT_BT_CONN_ATTEMPTS;
		m_avlDownloadSlowRetryInterval = DFT_DOWNLOAD_AVL_SLOW_RETRY_SECS;
		m_connDiscoveryAfterErrors = DFT_CONN_DISCOVERY_AFTER_ERRORS;
		m_autoPinAfterErrors  = DFT_AUTO_PIN_AFTER_ERRORS;
		m_autoPinDelay = DFT_AUTO_PIN_DELAY;
		
		m_slowBTConnModels = DFT_SLOW_BT_CONN_MODELS;
		m_slowBTConnAttemptsNumber = DFT_SLOW_BT_CONN_ATTEMPTS;
		
		m_daysFromLogoutForNetworkLogin = DFT_DAYS_FROM_LOGOUT_FOR_NETWORK_LOGIN;
		m_interProcessCommandsEnabled = DFT_INTERPROCESS_COMMANDS_ENABLED;
	}
	
	@Override
	public void initialize(String initStr){
		// Resetting first means that a keyword missing from initStr yields the default, not a
		// value left over from an earlier initialize call.
		setDefaults();
		// An empty init string skips all parsing and leaves only the defaults.
		if (!StrUtils.isEmpty(initStr)){
			// Each current value is passed as the fallback and the result goes through its setter.
			// So a negative ping is ignored and 900 remains, while a negative surl value is stored
			// as 0.
			setInactivityPingIntervalSec(StrUtils.getParseValue(initStr, KWD_PING, m_inactivityPingInterval));
			setPeriodicPingIntervalMin(StrUtils.getParseValue(initStr, KWD_PPNG, m_periodicPingInterval));
			setAvlDownloadInterval(StrUtils.getParseValue(initStr, KWD_RTDP, m_avlDownloadInterval));
			setAvlDownloadRetryInterval(StrUtils.getParseValue(initStr, KWD_RTDR, m_avlDownloadRetryInterval));
			setPremiumFeatures(StrUtils.getParseValue(initStr, KWD_PREM, m_premiumFeatures));
			setBTRoamingAllowed(StrUtils.getParseValue(initStr, KWD_BTRM, m_BTRoamingAllowed));
			setURLSwitchInterval(StrUtils.getParseValue(initStr, KWD_SURL, m_urlSwitchInterval));
			setUDPSwitchInterval(StrUtils.getParseValue(initStr, KWD_SUDP, m_udpSwitchInterval));
			setUdpActive(StrUtils.getParseValue(initStr, KWD_UDPA, m_udpActive));
			setUdpResponses(StrUtils.getParseValue(initStr, KWD_UDPR, m_udpResponses));
			setUdpUrls(StrUtils.getParseValue(initStr, KWD_UDPU, m_udpUrls));
			setUdpMessages(StrUtils.getParseValue(initStr, KWD_UDPM, m_udpMessages));
			setMemoryMaintenance(StrUtils.getParseValue(initStr, KWD_MEMM, m_memoryMaintenance));
			setSoundFlags(StrUtils.getParseValue(initStr, KWD_SNDF, m_soundFlags));
			setDebugFlags(StrUtils.getParseValue(initStr, KWD_DEBG, m_debugFlags));
			setManualLinkingAvailable(StrUtils.getParseValue(initStr, KWD_MLNK, m_manualLinkingAvailable));
			setExitCode(StrUtils.getParseValue(initStr, KWD_EXIT, m_exitCode));
			setBtSave(StrUtils.getParseValue(initStr, KWD_BTSV, m_btSave));
			setFleetRefreshInterval(StrUtils.getParseValue(initStr, KWD_FITV, m_fleetRefreshInterval));
			setExtraProcessingFlag(StrUtils.getParseValue(initStr, KWD_XTPR, m_extraProcessingFlag));
			setDownloadAfterLogout(StrUtils.getParseValue(initStr, KWD_OUTD, m_downloadAfterLogout));
			// sigp goes through GenUtils.boundInt with limits 0 and 100. nthr and bthr are raised
			// to 30 when the parsed value is nonzero and below 30, for example 10 or -5.
			setMinSignalStrengthPercent(StrUtils.getParseValue(initStr, KWD_SIGP, m_minSignalStrengthPercent));
			setNetThreadTimeoutSecs(StrUtils.getParseValue(initStr, KWD_NTHR, m_netThreadTimeoutSecs));
			setBtThreadTimeoutSecs(StrUtils.getParseValue(initStr, KWD_BTHR, m_btThreadTimeoutSecs));
			setVolumeKeysActive(StrUtils.getParseValue(initStr, KWD_VOLK, m_volumeKeysActive));
			setBluetoothPauseOnInput(StrUtils.getParseValue(initStr, KWD_BTPT, m_bluetoothPauseOnInput));
			setBluetoothPauseOnInspection(StrUtils.getParseValue(initStr, KWD_BTPI, m_bluetoothPauseOnInspection));
			setAskSafeToDrive(StrUtils.getParseValue(initStr, KWD_ASTD, m_askSafeToDrive));
			setSpeedLimitNoLogin(StrUtils.getParseValue(initStr, KWD_SLNL, m_speedLimitNoLogin));
			setUrlsToAdd(StrUtils.getParseValue(initStr, KWD_AURL, m_urlsToAdd));
			setUrlsToRemove(StrUtils.getParseValue(initStr, KWD_RURL, m_urlsToRemove));
			setNetworkErrorsDelays(StrUtils.getParseValue(initStr, KWD_NERD, m_networkErrorsDelays));
			setNetworkAPCommErrorsDelays(StrUtils.getParseValue(initStr, KWD_ACED, m_networkAPCommErrorsDelays));
			setBtCommErrorsDelays(StrUtils.getParseValue(initStr, KWD_BCED, m_btCommErrorsDelays));
			setSendSysLogOnLines(StrUtils.getParseValue(initStr, KWD_SYSS, m_sendSysLogOnLines));
			setPostUrls(StrUtils.getParseValue(initStr, KWD_PSTU, m_postUrls));	
			setDownloadLedTimeoutMin(StrUtils.getParseValue(initStr, KWD_DLDT, m_downloadLedTimeoutMin));
			setAutoResumeSessions(StrUtils.getParseValue(initStr, KWD_ARSM, m_autoResumeSessions));		
			setBTConnAttempts(StrUtils.getParseValue(initStr, KWD_BTCA, m_btConnAttempts));     
			setAvlDownloadSlowRetryInterval(StrUtils.getParseValue(initStr, KWD_RTSR, m_avlDownloadSlowRetryInterval));   
			setConnDiscoveryAfterErrors(StrUtils.getParseValue(initStr, KWD_BTDE, m_connDiscoveryAfterErrors));
			setAutoPinAfterErrors(StrUtils.getParseValue(initStr, KWD_APNE, m_autoPinAfterErrors));
			setAutoPinDelay(StrUtils.getParseValue(initStr, KWD_APND, m_autoPinDelay));

			setSlowBTConnModels(StrUtils.getParseValue(initStr, KWD_SLBM, m_slowBTConnModels));
			setSlowBTConnAttemptsNumber(StrUtils.getParseValue(initStr, KWD_SLBN, m_slowBTConnAttemptsNumber));
			
			setDaysFromLogoutForNetworkLogin(StrUtils.getParseValue(initStr, KWD_DFNL, m_daysFromLogoutForNetworkLogin));
			setInterProcessCommandsEnabled(StrUtils.getParseValue(initStr, KWD_IPCE, m_interProcessCommandsEnabled));
		}		
	}
	
	/**
	 * Writes module=SHELL and then each setting through StrUtils.appendParameter, using the
	 * keyword that initialize reads for it. Parsing the output therefore restores the same values;
	 * m_active is not written.
	 */
	@Override
	public String toInitString(){
		StringBuffer sb = new StringBuffer();
		sb.append("module=SHELL");
		StrUtils.appendParameter(sb, KWD_PING, getInactivityPingIntervalSec());
		StrUtils.appendParameter(sb, KWD_PPNG, getPeriodicPingIntervalMin());
		StrUtils.appendParameter(sb, KWD_RTDP, getAvlDownloadInterval());
		StrUtils.appendParameter(sb, KWD_RTDR, getAvlDownloadRetryInterval());		
		StrUtils.appendParameter(sb, KWD_PREM, hasPremiumFeatures());
		StrUtils.appendParameter(sb, KWD_BTRM, isBTRoamingAllowed());
		StrUtils.appendParameter(sb, KWD_SURL, getURLSwitchInterval());
		StrUtils.appendParameter(sb, KWD_SUDP, getUDPSwitchInterval());
		StrUtils.appendParameter(sb, KWD_UDPA, isUdpActive());
		StrUtils.appendParameter(sb, KWD_UDPR, isUdpResponses());
		StrUtils.appendParameter(sb, KWD_UDPU, getUdpUrls());
		StrUtils.appendParameter(sb, KWD_UDPM, getUdpMessages());
		StrUtils.appendParameter(sb, KWD_MEMM, getMemoryMaintenance());
		StrUtils.appendParameter(sb, KWD_SNDF, getSoundFlags());
		StrUtils.appendParameter(sb, KWD_DEBG, getDebugFlags());
		StrUtils.appendParameter(sb, KWD_MLNK, isManualLinkingAvailable());
		StrUtils.appendParameter(sb, KWD_EXIT, getExitCode());
		StrUtils.appendParameter(sb, KWD_BTSV, getBtSave());
		StrUtils.appendParameter(sb, KWD_FITV, getFleetRefreshInterval());		
		StrUtils.appendParameter(sb, KWD_XTPR, isExtraProcessingFlag());
		StrUtils.appendParameter(sb, KWD_OUTD, isDownloadAfterLogout());
		StrUtils.appendParameter(sb, KWD_SIGP, getMinSignalStrengthPercent());
		StrUtils.appendParameter(sb, KWD_NTHR, getNetThreadTimeoutSecs());
		StrUtils.appendParameter(sb, KWD_BTHR, getBtThreadTimeoutSecs());
		StrUtils.appendParameter(sb, KWD_VOLK, areVolumeKeysActive());
		StrUtils.appendParameter(sb, KWD_BTPT, getBluetoothPauseOnInput());
		StrUtils.appendParameter(sb, KWD_BTPI, getBluetoothPauseOnInspection());
		StrUtils.appendParameter(sb, KWD_ASTD, isAskSafeToDrive());
		StrUtils.appendParameter(sb, KWD_SLNL, getSpeedLimitNoLogin());
		StrUtils.appendParameter(sb, KWD_AURL, getUrlsToAdd());
		StrUtils.appendParameter(sb, KWD_RURL, getUrlsToRemove());
		StrUtils.appendParameter(sb, KWD_NERD, getNetworkErrorsDelays());
		StrUtils.appendParameter(sb, KWD_ACED, getNetworkAPCommErrorsDelays());
		StrUtils.appendParameter(sb, KWD_BCED, getBtCommErrorsDelays());
		StrUtils.appendParameter(sb, KWD_SYSS, getSendSysLogOnLines());
		StrUtils.appendParameter(sb, KWD_PSTU, getPostUrls());				
		StrUtils.appendParameter(sb, KWD_DLDT, getDownloadLedTimeoutMin());
		StrUtils.appendParameter(sb, KWD_ARSM, isAutoResumeSessions());
		StrUtils.appendParameter(sb, KWD_BTCA, getBTConnAttempts());     
		StrUtils.appendParameter(sb, KWD_RTSR, getAvlDownloadSlowRetryInterval());       
		StrUtils.appendParameter(sb, KWD_BTDE, getConnDiscoveryAfterErrors());  
		StrUtils.appendParameter(sb, KWD_APNE, getAutoPinAfterErrors()); 
		StrUtils.appendParameter(sb, KWD_APND, getAutoPinDelay());
		StrUtils.appendParameter(sb, KWD_SLBM, getSlowBTConnModels());  
		StrUtils.appendParameter(sb, KWD_SLBN, getSlowBTConnAttemptsNumber());	
		StrUtils.appendParameter(sb, KWD_DFNL, getDaysFromLogoutForNetworkLogin());	
		StrUtils.appendParameter(sb, KWD_IPCE, isInterProcessCommandsEnabled());	
		return sb.toString();
	}
	
	/**
	 * Builds one labelled row per setting and passes the keyword alongside each row; the Active
	 * row has no keyword, so it passes null. The exit code is the only parsed setting that is not
	 * listed.
	 */
	@Override
	public Vector<String> getDiagStrings(){
		Vector<String> ret = new Vector<String>();
		
		try{
			ConfigUtils.AddDiagString(ret, null, "Active", isActive());
			ConfigUtils.AddDiagString(ret, KWD_PREM, "Premium features", hasPremiumFeatures());
			// Values held in seconds are shown through StrUtils.secondsToPretty; minute-based
			// values are shown as raw numbers.
			ConfigUtils.AddDiagString(ret, KWD_PING, "Inact. PING itv", StrUtils.secondsToPretty(getInactivityPingIntervalSec()));
			// The periodic ping is stored in minutes, so it is converted to seconds here; the
			// default 60 becomes 3600.
			ConfigUtils.AddDiagString(ret, KWD_PPNG, "Periodic PING itv", StrUtils.secondsToPretty(getPeriodicPingIntervalMin() * 60));
			ConfigUtils.AddDiagString(ret, KWD_RTDP, "AVL download itv", StrUtils.secondsToPretty(getAvlDownloadInterval()));
			ConfigUtils.AddDiagString(ret, KWD_RTDR, "AVL retry itv", StrUtils.secondsToPretty(getAvlDownloadRetryInterval()));
			ConfigUtils.AddDiagString(ret, KWD_BTRM, "BT Roaming", isBTRoamingAllowed());
			ConfigUtils.AddDiagString(ret, KWD_SURL, "URL switch (min)", getURLSwitchInterval());
			ConfigUtils.AddDiagString(ret, KWD_SUDP, "UDP switch (min)", getUDPSwitchInterval());
			ConfigUtils.AddDiagString(ret, KWD_UDPA, "UDP active", isUdpActive());
			ConfigUtils.AddDiagString(ret, KWD_UDPR, "UDP responses", isUdpResponses());
			ConfigUtils.AddDiagString(ret, KWD_UDPU, "UDP URLs", getUdpUrls());
			ConfigUtils.AddDiagString(ret, KWD_UDPM, "UDP for", getUdpMessages());
			ConfigUtils.AddDiagString(ret, KWD_SNDF, "Sounds", getSoundFlags());
			ConfigUtils.AddDiagString(ret, KWD_MEMM, "Memory maintenance itv", getMemoryMaintenance());
			ConfigUtils.AddDiagString(ret, KWD_MLNK, "Manual linking", isManualLinkingAvailable());
			ConfigUtils.AddDiagString(ret, KWD_DEBG, "Debugging", getDebugFlags());
			ConfigUtils.AddDiagString(ret, KWD_BTSV, "BT save", getBtSave());
			
			// Sound diagnostics from AppSounds are inserted in the middle of the list, right after
			// the BT save row.
			StrUtils.addToVector(ret, AppSounds.getDiagStrings());
			
			ConfigUtils.AddDiagString(ret, KWD_FITV, "Fleet refresh (min)", getFleetRefreshInterval());
			ConfigUtils.AddDiagString(ret, KWD_XTPR, "Extra processing flags", isExtraProcessingFlag());
			ConfigUtils.AddDiagString(ret, KWD_OUTD, "Logout download", isDownloadAfterLogout());
			ConfigUtils.AddDiagString(ret, KWD_SIGP, "Min signal str %", getMinSignalStrengthPercent());
			ConfigUtils.AddDiagString(ret, KWD_NTHR, "Net thread timeout", StrUtils.secondsToPretty(getNetThreadTimeoutSecs()));
			ConfigUtils.AddDiagString(ret, KWD_BTHR, "Bt thread timeout", StrUtils.secondsToPretty(getBtThreadTimeoutSecs()));
			ConfigUtils.AddDiagString(ret, KWD_VOLK, "Volume keys active", areVolumeKeysActive());
			ConfigUtils.AddDiagString(ret, KWD_BTPT, "BT pause during text input", getBluetoothPauseOnInput());
			ConfigUtils.AddDiagString(ret, KWD_BTPI, "BT pause during inspections", getBluetoothPauseOnInspection());
			ConfigUtils.AddDiagString(ret, KWD_ASTD, "Ask safe to drive", isAskSafeToDrive());
			ConfigUtils.AddDiagString(ret, KWD_SLNL, "Speed limit for driving w/o login", getSpeedLimitNoLogin());
			ConfigUtils.AddDiagString(ret, KWD_AURL, "Added URLs", getUrlsToAdd());
			ConfigUtils.AddDiagString(ret, KWD_RURL, "Removed URLs", getUrlsToRemove());
			ConfigUtils.AddDiagString(ret, KWD_NERD, "Net error delays", getNetworkErrorsDelays());
			ConfigUtils.AddDiagString(ret, KWD_ACED, "Net AP comm and error delays", getNetworkAPCommErrorsDelays());
			ConfigUtils.AddDiagString(ret, KWD_BCED, "Bt comm and error delays", getBtCommErrorsDelays());
			ConfigUtils.AddDiagString(ret, KWD_SYSS, "Send SysLog on nn lines", getSendSysLogOnLines());
			
			ConfigUtils.AddDiagString(ret, KWD_PSTU, "POST URLs", getPostUrls());
			ConfigUtils.AddDiagString(ret, KWD_DLDT, "Download LED timeout (min)", getDownloadLedTimeoutMin());
			ConfigUtils.AddDiagString(ret, KWD_ARSM, "Auto resume sessions", isAutoResumeSessions());
				
			ConfigUtils.AddDiagString(ret, KWD_BTCA, "RT conn. attempts", getBTConnAttempts());
			ConfigUtils.AddDiagString(ret, KWD_RTSR, "AVL slow retry itv", StrUtils.secondsToPretty(getAvlDownloadSlowRetryInterval()));
			
			ConfigUtils.AddDiagString(ret, KWD_BTDE, "Conn discovery after errors", getConnDiscoveryAfterErrors());
			ConfigUtils.AddDiagString(ret, KWD_APNE, "Auto-PIN after errors", getAutoPinAfterErrors());
			ConfigUtils.AddDiagString(ret, KWD_APND, "Auto-PIN delay", getAutoPinDelay());
			
			ConfigUtils.AddDiagString(ret, KWD_SLBM, "Slow BTConn models", getSlowBTConnModels());
			ConfigUtils.AddDiagString(ret, KWD_SLBN, "Slow BTConn attempts", getSlowBTConnAttemptsNumber());
			ConfigUtils.AddDiagString(ret, KWD_DFNL, "Days from logout for network login", getDaysFromLogoutForNetworkLogin());
			ConfigUtils.AddDiagString(ret, KWD_IPCE, "Enable inter-process communication", isInterProcessCommandsEnabled());
			
		} catch (Exception ex){
			// Any exception is logged under the SHL.getDiagStrings tag. The rows added before the
			// failure are still returned.
			SysLog.add(ex, "SHL.getDiagStrings");
		}
		return ret;		
	}
	
	@Override
	public boolean isActive() {
		return m_active;
	}

	@Override
	public void setActive(boolean value) {
		m_active = true;
	}
	
	public int getInactivityPingIntervalSec() {
		return m_inactivityPingInterval;
	}

	/**
	 * Negative values are ignored and the previous value is kept, while 0 is accepted. The same
	 * rule applies to the periodic ping, the AVL download interval and the AVL retry interval.
	 */
	private void setInactivityPingIntervalSec(int value) {
		if (value >= 0)
			m_inactivityPingInterval = value;
	}

	public int getPeriodicPingIntervalMin() {
		return m_periodicPingInterval ;
	}

	private void setPeriodicPingIntervalMin(int value) {
		if (value >= 0)
			m_periodicPingInterval = value;
	}

	public int getAvlDownloadInterval() {
		return m_avlDownloadInterval;
	}

	/**
	 * setDefaults uses this setter for the default of 125, which is not negative and so is stored.
	 */
	private void setAvlDownloadInterval(int value) {
		if (value >= 0)
			m_avlDownloadInterval = value;
	}

	public int getAvlDownloadRetryInterval() {
		return m_avlDownloadRetryInterval ;
	}

	private void setAvlDownloadRetryInterval(int value) {
		if (value >= 0)
			m_avlDownloadRetryInterval = value;
	}

	public boolean hasPremiumFeatures() {
		return m_premiumFeatures;
	}

	public void setPremiumFeatures(boolean value) {
		m_premiumFeatures = value;
	}
	
	public boolean isBTRoamingAllowed() {
		return m_BTRoamingAllowed;
	}

	public void setBTRoamingAllowed(boolean value) {
		m_BTRoamingAllowed = value;
	}
	
	/**
	 * Clamps rather than ignores: a parsed -5 is stored as 0, whereas the ping setters would keep
	 * the earlier value.
	 */
	public void setURLSwitchInterval(int value){
		m_urlSwitchInterval = value;
		if (m_urlSwitchInterval < 0)
			m_urlSwitchInterval = 0;
	}
	
	public int getURLSwitchInterval(){
		return m_urlSwitchInterval;
	}

	public void setUDPSwitchInterval(int value){
		m_udpSwitchInterval = value;
		if (m_udpSwitchInterval < 0)
			m_udpSwitchInterval = 0;
	}
	
	public int getUDPSwitchInterval(){
		return m_udpSwitchInterval;
	}


	public boolean isUdpActive() {
		return m_udpActive;
	}

	public void setUdpActive(boolean value) {
		m_udpActive = value;
	}

	public boolean isUdpResponses() {		
		return m_udpResponses;
	}

	private void setUdpResponses(boolean value) {
		m_udpResponses = value;
	}
	
	public String getUdpUrls() {
		return m_udpUrls;
	}

	public void setUdpUrls(String value) {
		m_udpUrls = value;
	}
	
	public String getUdpMessages() {
		return m_udpMessages;
	}

	public void setUdpMessages(String value) {
		m_udpMessages = value;
	}
	
	/**
	 * Builds "service:message" and reports whether that text appears anywhere in m_udpMessages.
	 * For example, 103 and 21 give "103:21", which is in the default list, so the result is true.
	 * m_udpMessages must be non-null when this is called.
	 */
	public boolean useUdpForMessage(int service, int message_ID){
		StringBuffer sb = new StringBuffer();
		sb.append(service);
		sb.append(":");
		sb.append(message_ID);
		return m_udpMessages.indexOf(sb.toString()) >= 0;
	}
	
	public int getMemoryMaintenance() {
		return m_memoryMaintenance;
	}

	public void setMemoryMaintenance(int value) {
		m_memoryMaintenance = value;
	}
	
	public long getSoundFlags() {
		return m_soundFlags;
	}

	public void setSoundFlags(long value) {
		m_soundFlags = value;
	}
	
	public String getDebugFlags() {
		return m_debugFlags;
	}

	public void setDebugFlags(String value) {
		m_debugFlags = value;
	}
	
	public boolean isManualLinkingAvailable() {
		 return m_manualLinkingAvailable;
	}
		
	private void setManualLinkingAvailable(boolean value) {
		m_manualLinkingAvailable = value;
	}
	
	private void setExitCode(String value){
		// Passes the value through StrUtils.notNullStr without trimming, unlike the URL and delay
		// lists.
		m_exitCode =  StrUtils.notNullStr(value);
	}
	
	public String getExitCode(){
		return m_exitCode;
	}
	
	private void setBtSave(int value){
		m_btSave = value;
	}
	
	public int getBtSave(){
		return m_btSave;
	}
	
	public int getFleetRefreshInterval() {
		return m_fleetRefreshInterval;
	}

	private void setFleetRefreshInterval(int value) {
		m_fleetRefreshInterval = value;
	}

	public boolean isExtraProcessingFlag() {
		return m_extraProcessingFlag;
	}

	private void setExtraProcessingFlag(boolean value) {
		m_extraProcessingFlag = value;
	}

	public boolean isDownloadAfterLogout() {
		return m_downloadAfterLogout;
	}

	private void setDownloadAfterLogout(boolean value) {
		m_downloadAfterLogout = value;
	}

	public int getMinSignalStrengthPercent() {
		return m_minSignalStrengthPercent;
	}

	public void setMinSignalStrengthPercent(int value) {
		// Bounded through GenUtils.boundInt to the percentage range 0 to 100, both when loaded and
		// when set by other code.
		m_minSignalStrengthPercent = GenUtils.boundInt(value, 0, 100);
	}

	public int getNetThreadTimeoutSecs() {
		return m_netThreadTimeoutSecs;
	}

	/**
	 * Worked cases: a parsed 10 or -5 becomes 30, 0 stays 0 and 45 stays 45.
	 */
	private void setNetThreadTimeoutSecs(int value) {
		m_netThreadTimeoutSecs = value;
		// 0 disables the timeout; any other value is at least 30 seconds
		if (m_netThreadTimeoutSecs != 0 && m_netThreadTimeoutSecs < 30)
			m_netThreadTimeoutSecs = 30;
	}

	public int getBtThreadTimeoutSecs() {
		return m_btThreadTimeoutSecs;
	}

	/**
	 * Same floor as the net thread timeout; the default of 600 already meets it.
	 */
	private void setBtThreadTimeoutSecs(int value) {
		m_btThreadTimeoutSecs = value;
		// 0 disables the timeout; any other value is at least 30 seconds
		if (m_btThreadTimeoutSecs != 0 && m_btThreadTimeoutSecs < 30)
			m_btThreadTimeoutSecs = 30;
	}
	
	public boolean areVolumeKeysActive(){
		return m_volumeKeysActive;
	}
	
	private void setVolumeKeysActive(boolean value){
		m_volumeKeysActive = value;
	}
	
	public int getBluetoothPauseOnInput(){
		return m_bluetoothPauseOnInput;
	}
	
	private void setBluetoothPauseOnInput(int value){
		// Bounded through GenUtils.boundInt to 0 to 300. The inspection pause below uses 0 to 600.
		m_bluetoothPauseOnInput = GenUtils.boundInt(value, 0, 300);
	}
	
	public int getBluetoothPauseOnInspection(){
		return m_bluetoothPauseOnInspection;
	}
	
	private void setBluetoothPauseOnInspection(int value){
		m_bluetoothPauseOnInspection = GenUtils.boundInt(value, 0, 600);
	}
	
	public boolean isAskSafeToDrive(){
		return m_askSafeToDrive;
	}
	
	private void setAskSafeToDrive(boolean value){
		m_askSafeToDrive = value;
	}
	
	public int getSpeedLimitNoLogin(){
		return m_speedLimitNoLogin;
	}
	
	public void setSpeedLimitNoLogin(int value){
		m_speedLimitNoLogin = value;
	}
	
	/**
	 * Both the getter and the setter pass through StrUtils.notNullStr. The setter also trims, so
	 * spaces around the parsed list are dropped before it is stored or written again.
	 */
	public String getUrlsToAdd(){
		return StrUtils.notNullStr(m_urlsToAdd);
	}
	
	public void setUrlsToAdd(String value){
		m_urlsToAdd = StrUtils.notNullStr(value).trim();
	}
	
	public String getUrlsToRemove(){
		return StrUtils.notNullStr(m_urlsToRemove);
	}
	
	public void setUrlsToRemove(String value){
		m_urlsToRemove = StrUtils.notNullStr(value).trim();
	}
	
	public String getNetworkErrorsDelays(){
		return StrUtils.notNullStr(m_networkErrorsDelays);
	}
	
	public void setNetworkErrorsDelays(String value){
		m_networkErrorsDelays = StrUtils.notNullStr(value).trim();
	}
	
	public String getNetworkAPCommErrorsDelays(){
		return StrUtils.notNullStr(m_networkAPCommErrorsDelays);
	}
	
	/**
	 * Like the other delay lists, this value is stored as text here; how the numbers are split up
	 * and used is left to the code that reads it.
	 */
	public void setNetworkAPCommErrorsDelays(String value){
		m_networkAPCommErrorsDelays = StrUtils.notNullStr(value).trim();
	}
	
	public String getBtCommErrorsDelays(){
		return StrUtils.notNullStr(m_btCommErrorsDelays);
	}
	
	private void setBtCommErrorsDelays(String value){
		m_btCommErrorsDelays = StrUtils.notNullStr(value).trim();
	}

	public int getSendSysLogOnLines() {
		return m_sendSysLogOnLines;
	}

	public void setSendSysLogOnLines(int value) {
		m_sendSysLogOnLines = value;
	}

	/**
	 * Stored and returned as given, without the notNullStr and trim steps used for the URL add and
	 * remove lists.
	 */
	public String getPostUrls(){
		return m_postUrls;
	}
	
	public void setPostUrls(String value){
		m_postUrls = value;
	}
	
	public int getDownloadLedTimeoutMin(){
		return m_downloadLedTimeoutMin;
	}
	
	private void setDownloadLedTimeoutMin(int value){
		m_downloadLedTimeoutMin = value;
	}

	public boolean isAutoResumeSessions() {
		return m_autoResumeSessions;
	}

	private void setAutoResumeSessions(boolean value) {
		m_autoResumeSessions = value;
	}
	
	
	public int getBTConnAttempts() {
		return m_btConnAttempts;
	}

	/**
	 * Any int is stored, including 0 or a negative value; the default is 1.
	 */
	private void setBTConnAttempts(int value) {
		m_btConnAttempts = value;
	}
			
	public int getAvlDownloadSlowRetryInterval() {
		return m_avlDownloadSlowRetryInterval;
	}

	/**
	 * Follows the ignore-negative rule of the other AVL intervals, so the default of 60 survives a
	 * negative parsed value.
	 */
	private void setAvlDownloadSlowRetryInterval(int value) {
		if (value >= 0)
			m_avlDownloadSlowRetryInterval = value;
	}
	
	public int getConnDiscoveryAfterErrors() {
		return m_connDiscoveryAfterErrors;
	}

	/**
	 * Stored without any check; the same holds for the two auto-PIN setters below, whose defaults
	 * are -1 and 6.
	 */
	private void setConnDiscoveryAfterErrors(int value) {
		m_connDiscoveryAfterErrors = value;
	}
	
	public int getAutoPinAfterErrors() {
		return m_autoPinAfterErrors;
	}

	private void setAutoPinAfterErrors(int value) {
		m_autoPinAfterErrors = value;
	}
	
	public int getAutoPinDelay() {
		return m_autoPinDelay;
	}

	private void setAutoPinDelay(int value) {
		m_autoPinDelay = value;
	}

	/**
	 * Trimmed, so " * " and " - " still count as the special values that isModelSlowBTConn checks
	 * with equals.
	 */
	public void setSlowBTConnModels(String value) {
		m_slowBTConnModels = StrUtils.notNullStr(value).trim();
	}

	public String getSlowBTConnModels() {
		return m_slowBTConnModels;
	}

	/**
	 * Checks in order: "*" keeps the result true, and "-" makes it false. Otherwise both the list
	 * and the model must have content, and the model, lowercased, must appear inside the
	 * lowercased list. For example, list "ab12,cd34" with model "CD34" gives true, model "ef56"
	 * gives false, and any model against an empty list gives false.
	 */
	public boolean isModelSlowBTConn(String model) {
		//Should return true if * or a matching model. Should return false if - or no match in list.
		boolean ret = true;
		if (!m_slowBTConnModels.equals("*")){
			if (m_slowBTConnModels.equals("-")){
				ret = false;
			}
			else if (StrUtils.hasContent(m_slowBTConnModels) && StrUtils.hasContent(model)) {
				// The test is a substring search of the whole list, so a model such as "cd" also
				// matches "ab12,cd34".
				if (m_slowBTConnModels.toLowerCase().indexOf(model.toLowerCase()) < 0){
					ret = false;
				}
			}
			else{
				ret = false;
			}
		}
		return ret;
	}
	
	public void setSlowBTConnAttemptsNumber(int value) {
		m_slowBTConnAttemptsNumber = value;
	}
	
	public int getSlowBTConnAttemptsNumber() {
		return m_slowBTConnAttemptsNumber;
	}
	
	public int getDaysFromLogoutForNetworkLogin() {
		return m_daysFromLogoutForNetworkLogin;
	}

	/**
	 * Negative values are ignored and the previous value is kept, so the default stays 0 unless a
	 * value of 0 or more is parsed.
	 */
	public void setDaysFromLogoutForNetworkLogin(int value) {
		if (value >= 0)
			m_daysFromLogoutForNetworkLogin = value;
	}
	
	/**
	 * Public like several other setters, so other code can change this after initialize. Any later
	 * toInitString call then writes the new value.
	 */
	public void setInterProcessCommandsEnabled(boolean value) {
		m_interProcessCommandsEnabled = value;
	}
	
	public boolean isInterProcessCommandsEnabled() {
		return m_interProcessCommandsEnabled;
	}
}
