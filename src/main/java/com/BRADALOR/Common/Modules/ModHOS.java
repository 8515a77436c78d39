/*
 * Keeps each HOS module setting in its own field, fills the fields from a keyword string, writes
 * them back to such a string and lists them as diagnostic entries. The constructor and initialize
 * both call setDefaults first, and each lookup in initialize falls back to the same value
 * setDefaults assigns, so an empty string leaves every setting at its default. initialize fetches
 * each value with StrUtils.getParseValue and passes it to a setter; several setters drop negative
 * numbers or bound the range, and the field then keeps its default. toInitString appends, after a
 * module=HOS prefix, every keyword that initialize reads, while getDiagStrings reports the state
 * with readable labels. Some int settings are bit sets that accessors such as
 * isSendHOSStatusAtLogin test one bit at a time.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;

import java.util.Vector;

/**
 * Most setters are private, so outside code changes settings only through initialize, setDefaults,
 * setActive, setActiveRuleId, setPostInspectionOrder and the handful of public setters near the
 * end of the class.
 */
public class ModHOS implements iModuleConfig {
	/**
	 * Zero sets none of the SHOS_FLAG bits, so by default isSendHOSStatusAtLogin,
	 * isSendHOSStatusAtLogout and isSendHOSStatusAtMidnight all return false.
	 */
	private static final int DFT_SEND_HOS_STATUS = 0;
	/**
	 * Seconds, judging by getDiagStrings, which formats the events interval with
	 * StrUtils.secondsToPretty.
	 */
	private static final int DFT_EVT_SEND_ITV = 5;
	private static final boolean DFT_LEDS_VISIBLE = true;
	private static final boolean DFT_BIG_DAYS_AVAILABLE = false;
	private static final boolean DFT_STRICT_WARNINGS = false;
	private static final boolean DFT_ON_DUTY_WHEN_MAX_OFF_DUTY_IN_MOVING_VEHICLE = true;
	private static final boolean DFT_ADVCONDITIONS_AVAILABLE = true;
	/**
	 * The lowest value setLogDays will keep, since it bounds the day count to 8 through 30.
	 */
	private static final int DFT_LOG_DAYS = 8;
	private static final boolean DFT_SHOW_LAST_INSPECTION = false;
	private static final boolean DFT_SHOW_LAST_INSPECTION_TRAILER = false;
	private static final boolean DFT_TRAILER_INVENTORY = false;
	/**
	 * Zero sets no bit in the trailer type bitmask; the value is a long, matching m_trailerTypes
	 * and the long parameter of setTrailerTypes.
	 */
	private static final long DFT_TRAILER_TYPES = 0L;
	private static final boolean DFT_ENTER_INSPECTION_NOTES = true;
	private static final boolean DFT_INSPECTION_MANUAL_ODOMETER = false;
	private static final boolean DFT_MENU_MANUAL_ODOMETER = false;
	private static final boolean DFT_SLEEPER_BERTH_ACTIVE = true;
	private static final boolean DFT_ROUTE_INVENTORY = false;
	private static final boolean DFT_PRECISE_DS_CHANGING = true;
	/**
	 * Equals PINO_TRAILERS_FIRST, one of the only two values setPostInspectionOrder keeps.
	 */
	private static final int DFT_POST_INSPECTION_ORDER = 0;
	/**
	 * Three is WODO_FLAG_WARN_LOW_DRIVE_TIME_ONLY_DURING_ON_DR (1) plus
	 * WODO_FLAG_WARN_LOW_ON_DUTY_TIME_ONLY_DURING_ON_DR (2), so both restriction accessors return
	 * true by default.
	 */
	private static final int DFT_WARN_ONLY_DURING_ON_DR = 3;
	private static final boolean DFT_AUTO_BIG_RESET_SELECTION = false;

	/**
	 * Bits of m_carryOverInspDefects, each tested with a bitwise AND in
	 * isCarryOverInspDefectsOnPRE or isCarryOverInspDefectsOnPOST; COID_FLAG_NONE has no bits, so
	 * it turns both tests off.
	 */
	public static final int COID_FLAG_NONE = 0;
	public static final int COID_FLAG_PRE = 1;
	public static final int COID_FLAG_POST = 2;
	/**
	 * Three is COID_FLAG_PRE plus COID_FLAG_POST, so defects carry over on both inspection kinds
	 * by default.
	 */
	private static final int DFT_CARRY_OVER_INSP_DEFECTS = 3;

	/**
	 * Values for m_shipInfoMenuMode; this class stores, writes and lists the mode as a raw int and
	 * never compares it with these constants itself.
	 */
	public static final int SIMM_NONE = 0;
	public static final int SIMM_MANIFEST = 1;
	public static final int SIMM_ROUTE_NUM = 2;
	/**
	 * Three equals SIMM_MANIFEST and SIMM_ROUTE_NUM combined bitwise rather than any single SIMM
	 * constant.
	 */
	private static final int DFT_SHIP_INFO_MENU_MODE = 3;

	// Inspection menu mode allows to alter Inspection menu behavior
	public static final int INMM_ONE_ITEM = 0;
	/**
	 * Stored raw in m_inspectionMenuMode; setInspectionMenuMode keeps whatever int it is given, so
	 * nothing here holds the value within these four.
	 */
	public static final int INMM_SPLIT_NEAR = 1;
	public static final int INMM_SPLIT_FAR = 2;
	public static final int INMM_SPLIT_FAR_REVERSE = 3;
	private static final int DFT_INSP_MENU_MODE = INMM_ONE_ITEM;

	private static final boolean DFT_SWITCH_TRACTOR_MENU = false;

	/**
	 * Bits of m_sendHOSStatus, each tested on its own; a value of 5 (LOGIN plus MIDNIGHT) makes
	 * the login and midnight accessors return true and the logout accessor false.
	 */
	public static final int SHOS_FLAG_LOGIN = 0x01;
	public static final int SHOS_FLAG_LOGOUT = 0x02;
	public static final int SHOS_FLAG_MIDNIGHT = 0x04;

	/**
	 * setPostInspectionOrder accepts only these two values and turns any other into
	 * PINO_ANY_ORDER.
	 */
	public static final int PINO_TRAILERS_FIRST = 0;
	public static final int PINO_ANY_ORDER = 1;

	/**
	 * Bits of m_warnOnlyDuringONorDR; the drive time bit and the on duty time bit are read by
	 * separate accessors, so either restriction can be set without the other.
	 */
	public static final int WODO_FLAG_WARN_LOW_DRIVE_TIME_ONLY_DURING_ON_DR = 0x01;
	public static final int WODO_FLAG_WARN_LOW_ON_DUTY_TIME_ONLY_DURING_ON_DR = 0x02;

	/**
	 * Bits of m_authorityFlags, which getAuthorityFlags returns unchanged; the disabled value is
	 * zero, meaning no bit is set, and setAuthorityFlags ignores negative numbers.
	 */
	public static final int AUTHORITY_FLAG_DISABLED = 0x00;
	public static final int AUTHORITY_FLAG_PRE_INSPECTION = 0x01;
	public static final int AUTHORITY_FLAG_LOGIN = 0x02;
	public static final int AUTHORITY_FLAG_MENU = 0x04;
	/**
	 * Only the login bit (2) is set by default, leaving the pre-inspection and menu bits clear.
	 */
	private static final int DFT_AUTHORITY_FLAGS = AUTHORITY_FLAG_LOGIN;

	private static final boolean DFT_DLOAD_PRE_INSP = false;
	private static final boolean DFT_DLOAD_POST_INSP = false;
	private static final boolean DFT_INSP_ASK_TRACTOR_DEFECTS = true;
	private static final boolean DFT_INSP_ASK_TRAILER_DEFECTS = true;
	/**
	 * setWarnDriveTimeLeftLimit stores this limit without any range check, unlike the guarded
	 * timing setters.
	 */
	private static final int DFT_WARN_DRIVE_TIME_LEFT_LIMIT = 60;
	private static final int DFT_WARN_ONDUTY_TIME_LEFT_LIMIT = 0;
	/**
	 * Zero is the default for both the on duty warning limit and the odometer gap limit; their
	 * setters store any int.
	 */
	private static final int DFT_WARN_ODOM_GAP_LIMIT = 0;
	private static final boolean DFT_WARN_ODOM_UNK_AT_POST_INSP = false;
	private static final boolean DFT_CREATE_ARRIVAL_DEPARTURE = false;
	private static final boolean DFT_FORCE_COMMENTS_ON_DEFECTS = false;
	// AVL gap timeout (minutes) for changing duty status from DR to ON
	private static final int DFT_AVL_GAP_FOR_DUTY_FROM_DR_TO_ON = 0;
	/**
	 * Paired with KWD_BDRO; read and written through the public getter and setter of the same long
	 * name.
	 */
	private static final boolean DFT_REQUIRE_BT_SCAN_FOR_DUTY_FROM_DR_TO_ON = true;
	/**
	 * setManualLocTimeout drops negative values, so a negative parse leaves this 10 in place.
	 */
	private static final int DFT_DSCHANGE_MANUAL_LOCATION_TIMEOUT = 10;
	private static final boolean DFT_ENABLE_DS_MANUAL_LOCATION = true;
	
	/**
	 * Keywords under which initialize looks each setting up, toInitString writes it back and
	 * getDiagStrings tags its entry; renaming one means a string written with the old keyword no
	 * longer sets that field.
	 */
	private static final String KWD_IMOD = "imod";	// Inspection menu - manual Odometer
	private static final String KWD_MMOD = "mmod";	// HOS menu - manual Odometer
	private static final String KWD_SLAC = "slac";	// Sleeper Berth active
	private static final String KWD_RINV = "rinv";	// Route inventory exists
	private static final String KWD_INMM = "inmm";	// Inspection menu mode
	private static final String KWD_SWTM = "swtm";	// Switch Tractor menu
	private static final String KWD_SIMM = "simm";	// Ship info menu mode

	private static final String KWD_MMTM = "mmtm";	// Manual Mode - activation time
	private static final String KWD_LDAY = "lday";	// Log days
	private static final String KWD_SLIN = "slin";	// Show inspection (non-trailer)
	private static final String KWD_SLIT = "slit";	// Show inspection (Trailers)
	private static final String KWD_COID = "coid";	// Carry over insp defects
	private static final String KWD_TRCD = "trcd";	// Ask for tractor defects in inspection
	private static final String KWD_TRLD = "trld";	// Ask for trailer defects in inspection

	private static final String KWD_MMDS = "mmds";	// Manual mode driver selectable
	/**
	 * Keyword for m_LEDsVisible, listed in diagnostics as the LEDs on entry.
	 */
	private static final String KWD_LEDS = "leds";
	private static final String KWD_SNDI = "sndi";	// Event sending interval
	private static final String KWD_ADST = "adst";	// Automatic duty status change - speed threshold
	private static final String KWD_MGSM = "mgsm";	// Min GPS speed regarded as motion
	private static final String KWD_MESM = "mesm";	// Min ECM speed regarded as motion
	private static final String KWD_PDSC = "pdsc";	// Precise DS changing (to update even when staying at same duty status)
	
	private static final String KWD_RUID = "ruid";	// Active rule ID
	private static final String KWD_ADSR = "adsr";	// Automatic duty status change - speed required
	private static final String KWD_RMDR = "rmdr";	// create remarks on automatic Driving DS change
	private static final String KWD_ADDT = "addt";	// Automatic duty status change - drive threshold
	private static final String KWD_AGON = "agon";	// No-comm delay for DR->ON duty status change
	private static final String KWD_BDRO = "bdro";	// Bluetooth scan for duty change from DR to ON
	private static final String KWD_ADOT = "adot";	// Automatic duty status change - on-duty threshold
	private static final String KWD_PINO = "pino";	// Post inspection in arbitrary order - trailer/tractor
	private static final String KWD_AUBR = "aubr";	// Auto Big Reset Selection
	private static final String KWD_WODO = "wodo";	// Warn about time left only during ON DUTY or DR
	private static final String KWD_FCDP = "fcdp";	// Force comments on defects present

	private static final String KWD_ADDS = "adds";	// Automatic duty status change - drive time
	private static final String KWD_ADOS = "ados";	// Automatic duty status change - on-duty time
	private static final String KWD_ADEV = "adev";	// Create arrival/departure events
	private static final String KWD_AUFL = "aufl";	// Authority selection flags
	private static final String KWD_DSCB = "dscb";	// DS correction back
	private static final String KWD_DSCF = "dscf";	// DS correction forth
	private static final String KWD_DSPR = "dspr";	// DS protection in seconds (avoid too frequent auto changes)
	private static final String KWD_IRAD = "irad";	// Require pre-trip inspection presence for automatic DS change

	private static final String KWD_PRED = "pred";	// Download after Pre-trip inspection
	private static final String KWD_PSTD = "pstd";	// Download after Post-trip inspection
	private static final String KWD_INSN = "insn";	// Enter inspection notes

	private static final String KWD_WDTL = "wdtl";	// WarnDriveTimeLimit
	private static final String KWD_WODG = "wodg";	// WarnOdometerGapLimit when restarting in other truck
	private static final String KWD_WOTL = "wotl";	// WarnOnDutyTimeLimit
	private static final String KWD_WODU = "wodu";	// Warn odometer unknown in POST-insp  (when starting in other truck)
	private static final String KWD_SHOS = "shos";	// Send HOS status at login, logout and/or midnight
	private static final String KWD_ONLI = "onli";	// force on duty upon login
	private static final String KWD_ADRG = "adrg";	// auto duty status regards GPS
	private static final String KWD_ADRE = "adre";	// auto duty status regards ECM
	private static final String KWD_ONAI = "onai";	// force on duty after pre-insp.
	private static final String KWD_OFLO = "oflo";	// force off duty on logout
	private static final String KWD_TRLT = "trlt";	// trailer types 
	private static final String KWD_AADV = "aadv";	// Adverse Conditions available
	private static final String KWD_MLTO = "mlto";	// manual location timeout
	private static final String KWD_DSML = "dsml";	// enable manual location input
	private static final String KWD_AOFD = "aofd";	// Auto off duty time
	private static final String KWD_ALOF = "alof";	// Auto Log-off time
	private static final String KWD_MBGD = "mbgd";	// Big Days available
	private static final String KWD_STRCT = "strct";	// Strict warnings
	private static final String KWD_LGOD = "lgod";	// Warn when logging off on duty
	private static final String KWD_LGOI = "lgoi";	// Allow logging off without completing post-trip inspection
	private static final String KWD_TINV = "tinv";	// Trailer inventory
	/**
	 * Keyword for m_onDutyWhenMaxOffDutyInMovingVehicle, whose diagnostic label describes forcing
	 * ON DUTY when the maximum OFF DUTY time is reached in a moving vehicle.
	 */
	private static final String KWD_ONEO = "oneo";
	
	
	//---- members ----
	private boolean m_active = true;
	/**
	 * Defaults to true, both in setDefaults and as the KWD_RMDR fallback in initialize.
	 */
	private boolean m_autoDrivingDSRemarks;		// create remarks on automatic Driving DS change
	private boolean m_allowNoPostInspLogout;		// Allow logging out without doing post-trip inspection
	/**
	 * Seconds, as formatted in getDiagStrings; it starts at 5 and setEventsSendInterval refuses
	 * negatives, so it is never below zero.
	 */
	private int m_eventsSendInterval;
	private boolean m_forceOnDutyAfterPreInsp;		// force change duty status to On Duty upon completion of PRE
	private boolean m_forceOnDutyOnLogin;			// force change duty status to On Duty upon login
	private boolean m_forceOffDutyOnLogout;		// force change duty status to Off Duty upon logout
	private boolean m_inspRequiredForAutoChanges;		// Automatic DS changes require pre-trip inspection
	private boolean m_warnLogoutONDuty;
	/**
	 * Set to -1 by setDefaults and as the KWD_RUID fallback; getActiveRule hands it straight to
	 * the rule lookup, and the public setter stores any int.
	 */
	private int m_activeRuleId;
	/**
	 * Both regard flags default to true; they are stored and reported here, and nothing in this
	 * class combines them.
	 */
	private boolean m_autoDutyStatusChangeRegardGPS;
	private boolean m_autoDutyStatusChangeRegardECM;
	/**
	 * Defaults 5.0 for GPS and 1.0 for ECM; neither setter checks the value, so a negative or zero
	 * parse is stored as is.
	 */
	private float m_minGPSSpeedRegardedAsMotion;
	private float m_minECMSpeedRegardedAsMotion;
	
	private int m_autoDSChangeProtectionSecs;	// protection against rapidly changing duty statuses within less than X seconds of each other
	/**
	 * Both correction limits default to 0 and their setters store any int, negatives included.
	 */
	private int m_maxDutyStatusCorrectionBack;	// correction back
	private int m_maxDutyStatusCorrectionForth;	// correction forth
	/**
	 * Defaults to 60; setAutoDSChangeTimeDR ignores negatives, so this field is never below zero.
	 */
	private int m_autoDSChangeTimeDR;
	/**
	 * Minutes, according to the diagnostic label for KWD_AGON; defaults to 0 and its setter drops
	 * negative values.
	 */
	private int m_delayBetweenAVLDataTimeoutForDutyChangeFromDRtoON;
	private boolean m_requireBtScanForDutyChangeFromDRtoONonAvlGapTimeout;
	/**
	 * Held as a fraction, not a percentage: the default 0.8F stands for 80%.
	 */
	private float m_autoDSChangeThresholdDR;	// % of DR
	/**
	 * Defaults to 120 and 0.1F (10%); both setters ignore negatives, so neither field is below
	 * zero.
	 */
	private int m_autoDSChangeTimeON;
	private float m_autoDSChangeThresholdON;
	private boolean m_enableDSManualLocation;
	/**
	 * Set from KWD_ADSR and read back through getAutoDSDriveMinSpeedRequired; defaults to 0 and
	 * its setter accepts any int.
	 */
	private int m_autoDSDriveMinSpeed;	// Minimum speed required to drive
	private float m_autoDSDriveSpeedThreshold;	// 0.1 = 10%  
	/**
	 * Defaults to 10; setManualLocTimeout keeps only values of zero or more. getDiagStrings has no
	 * entry for it, though toInitString writes it.
	 */
	private int m_manualLocTimeout;
	private boolean m_preciseDutyStatusChanging;	  // Update to server if duty status not changed
	/**
	 * Defaults to true; the diagnostic label ties it to forcing ON DUTY when the maximum OFF DUTY
	 * time is reached in a moving vehicle.
	 */
	private boolean m_onDutyWhenMaxOffDutyInMovingVehicle;

	/**
	 * Defaults to 30 and getDiagStrings shows it with StrUtils.minutesToPretty; its setter drops
	 * negatives.
	 */
	private int m_manualModeActivationTime;  // minutes of no motion before reporting Manual Mode
	// allow driver to switch Manual Mode on/off
	private boolean m_manualModeIsDriverSelectable;
	/**
	 * Both default from their DFT constants (false and true) and have no range rules.
	 */
	private boolean m_strictWarnings;
	private boolean m_LEDsVisible;
	// Off duty time assumed when max. allowed on duty time reached
	private int m_autoOffDutyTime;
	// Automatic Log Off time
	private int m_autoLogOffTime;
	/**
	 * Defaults to false through DFT_TRAILER_INVENTORY.
	 */
	private boolean m_trailerInventory;
	// Available trailer types (bitmask)
	private long m_trailerTypes;

	/**
	 * Defaults to true through DFT_ENTER_INSPECTION_NOTES.
	 */
	private boolean m_enterInspectionNotes;
	// Days to preserve in Log (8-30)
	private int m_logDays;
	// Show previous inspection - non-trailer
	private boolean m_showPreviousInspection;
	// Show previous inspection - trailers
	private boolean m_showPreviousInspectionTrailer;
	// Carry over inspection defects from previous inspection
	private int m_carryOverInspDefects;
	// Download inspection data after pre-trip inspection
	private boolean m_downloadAfterPreInsp;
	// Download inspection data after post-trip inspection
	private boolean m_downloadAfterPostInsp;
	private boolean m_inspectionManualOdometer;		// Allow manually entering odometer reading
	private boolean m_menuManualOdometer;		// Allow manually entering odometer reading	
	/**
	 * Defaults to true through DFT_SLEEPER_BERTH_ACTIVE.
	 */
	private boolean m_sleeperBerthActive;
	// Allow manual inventory when route has changed
	private boolean m_routeInventory;
	// Inspection menu mode - to rearrange menu items;
	private int m_inspectionMenuMode;
	// 'Switch tractor' menu item should appear in HOS menu
	private boolean m_switchTractorMenu;
	// Mode in which Ship Info menu item works
	private int m_shipInfoMenuMode;
	// Adverse Conditions available
	private boolean m_adverseConditionsAvailable;
	// Big Days available
	private boolean m_bigDaysAvailable;
	// Order in which to post-inspect tractor and trailer
	private int m_postInspectionOrder;
	// Ask for tractor defects in PRE/POST-trip inspection
	private boolean m_inspAskTractorDefects;
	// Ask for trailer defects in PRE/POST-trip inspection
	private boolean m_inspAskTrailerDefects;
	// When to warn drive time left is small
	// When Drive time falls below that limit, we show driver a warning.
	private int m_warnDriveTimeLeftLimit;
	// When to warn duty time left is small
	// When On Duty Time falls below that limit, we show driver a warning
	private int m_warnOnDutyTimeLeftLimit;
	// When starting driving in other trailer, warn driver in case new odometer is 
	// significantly different from last odometer shown in previous trailer.
	private int m_warnOdometerGapLimit;
	// When starting driving in other trailer, warn driver if we don't have current odometer reading,
	// e.g. after we ignored unexpected odometer reading in POST-insp screen.
	private boolean m_warnOdometerUnkAtPostInsp;
	/**
	 * Defaults to false; toInitString and getDiagStrings read it through
	 * isCreateArrivalsDepartures.
	 */
	private boolean m_createArrivalsDepartures;
	/**
	 * A bit set of SHOS_FLAG values, 0 by default; the three isSendHOSStatusAt accessors each test
	 * one bit.
	 */
	private int m_sendHOSStatus;	// When to send HOS status event: at login, logout, at midnight, or combination of these
	/**
	 * A bit set of WODO_FLAG values, default 3; only its private getter exposes the raw number,
	 * for serialization and diagnostics.
	 */
	private int m_warnOnlyDuringONorDR;
	private boolean m_forceCommentsOnDefects;   // Require comments when defects are present

	/**
	 * A bit set of AUTHORITY_FLAG values, defaulting to the login bit alone; setAuthorityFlags
	 * refuses negatives.
	 */
	private int m_authorityFlags;		// authority flags
	private boolean m_autoBigResetSelection;	// Automatic Big Day/Reset selection
	
	/**
	 * Calls setDefaults so that every setting holds its default even if initialize is never
	 * called.
	 */
	public ModHOS() {
		super();
		setDefaults();
	}	
	/**
	 * Assigns every field except m_active, writing defaults directly rather than through the
	 * guarded setters; initialize calls it first, so no value from an earlier string survives a
	 * later call.
	 */
	public void setDefaults() {
		m_eventsSendInterval = DFT_EVT_SEND_ITV;
		m_autoDrivingDSRemarks = true;
		m_warnLogoutONDuty = true;
		m_allowNoPostInspLogout = false;
		m_forceOnDutyAfterPreInsp = true;
		m_forceOnDutyOnLogin = false;
		m_forceOffDutyOnLogout = true;
		m_inspRequiredForAutoChanges = true;
		// The literal defaults set here (30, 60, 120, 0.8F, 0.1F, 0.2F, 5.0f, 1.0f, 180) are
		// repeated as fallbacks in initialize and must stay equal, or a keyword absent from a
		// non-empty string would give a different value than an empty string does.
		m_manualModeActivationTime = 30;    // minutes
		m_manualModeIsDriverSelectable =	true;
		m_strictWarnings = DFT_STRICT_WARNINGS;
		m_LEDsVisible	= DFT_LEDS_VISIBLE;
		// Minus one is also the KWD_RUID fallback in initialize.
		m_activeRuleId = -1;
		m_autoDSChangeTimeON =	120;
		m_autoDSChangeTimeDR	= 60;
		// Fractions of one: 0.1F is read as 10% and 0.8F as 80%, not as whole percentages.
		m_autoDSChangeThresholdON = 0.1F;	// 10%
		m_autoDSChangeThresholdDR = 0.8F; // 80%
		m_autoDSDriveMinSpeed = 0;
		m_autoDSDriveSpeedThreshold = 0.2F;	// 20%
		m_autoDutyStatusChangeRegardGPS = true;
		m_autoDutyStatusChangeRegardECM = true;
		m_minGPSSpeedRegardedAsMotion = 5.0f;
		m_minECMSpeedRegardedAsMotion = 1.0f;
		m_autoDSChangeProtectionSecs = 180;	// 3 minutes
		m_maxDutyStatusCorrectionBack = 0;
		m_maxDutyStatusCorrectionForth = 0;
		m_autoOffDutyTime = 0;
		m_autoLogOffTime = 0;
		m_adverseConditionsAvailable = DFT_ADVCONDITIONS_AVAILABLE;
		m_bigDaysAvailable = DFT_BIG_DAYS_AVAILABLE;
		m_logDays	= DFT_LOG_DAYS;
		m_showPreviousInspection = DFT_SHOW_LAST_INSPECTION;
		m_showPreviousInspectionTrailer = DFT_SHOW_LAST_INSPECTION_TRAILER;
		m_carryOverInspDefects = DFT_CARRY_OVER_INSP_DEFECTS;
		m_trailerInventory = DFT_TRAILER_INVENTORY;
		m_trailerTypes = DFT_TRAILER_TYPES;
		m_enterInspectionNotes = DFT_ENTER_INSPECTION_NOTES;
		m_downloadAfterPreInsp = DFT_DLOAD_PRE_INSP;
		m_downloadAfterPostInsp = DFT_DLOAD_POST_INSP;
		m_inspectionManualOdometer = DFT_INSPECTION_MANUAL_ODOMETER;
		m_menuManualOdometer = DFT_MENU_MANUAL_ODOMETER;
		m_sleeperBerthActive = DFT_SLEEPER_BERTH_ACTIVE;
		m_routeInventory = DFT_ROUTE_INVENTORY;

		m_inspectionMenuMode = DFT_INSP_MENU_MODE;
		m_switchTractorMenu = DFT_SWITCH_TRACTOR_MENU;
		m_shipInfoMenuMode = DFT_SHIP_INFO_MENU_MODE;

		m_preciseDutyStatusChanging = DFT_PRECISE_DS_CHANGING;
		m_postInspectionOrder = DFT_POST_INSPECTION_ORDER;
		m_inspAskTractorDefects = DFT_INSP_ASK_TRACTOR_DEFECTS;
		m_inspAskTrailerDefects = DFT_INSP_ASK_TRAILER_DEFECTS;

		m_warnDriveTimeLeftLimit = DFT_WARN_DRIVE_TIME_LEFT_LIMIT;
		m_warnOnDutyTimeLeftLimit = DFT_WARN_ONDUTY_TIME_LEFT_LIMIT;
		m_warnOdometerGapLimit = DFT_WARN_ODOM_GAP_LIMIT;
		m_warnOdometerUnkAtPostInsp = DFT_WARN_ODOM_UNK_AT_POST_INSP;
		m_createArrivalsDepartures = 	DFT_CREATE_ARRIVAL_DEPARTURE;
		m_sendHOSStatus = DFT_SEND_HOS_STATUS;
		m_warnOnlyDuringONorDR = DFT_WARN_ONLY_DURING_ON_DR;
		m_forceCommentsOnDefects = DFT_FORCE_COMMENTS_ON_DEFECTS;
		m_delayBetweenAVLDataTimeoutForDutyChangeFromDRtoON = DFT_AVL_GAP_FOR_DUTY_FROM_DR_TO_ON;
		m_requireBtScanForDutyChangeFromDRtoONonAvlGapTimeout = DFT_REQUIRE_BT_SCAN_FOR_DUTY_FROM_DR_TO_ON;
		m_authorityFlags = DFT_AUTHORITY_FLAGS;
		m_manualLocTimeout = DFT_DSCHANGE_MANUAL_LOCATION_TIMEOUT;
		m_enableDSManualLocation = DFT_ENABLE_DS_MANUAL_LOCATION;
		m_onDutyWhenMaxOffDutyInMovingVehicle = DFT_ON_DUTY_WHEN_MAX_OFF_DUTY_IN_MOVING_VEHICLE;
		m_autoBigResetSelection = DFT_AUTO_BIG_RESET_SELECTION;
	}
	/**
	 * Starts from setDefaults, so each call rebuilds the whole state from the given string alone.
	 * When a setter rejects a parsed value, the default already in the field stays: if KWD_ADDS
	 * parses to -5, setAutoDSChangeTimeDR ignores it and m_autoDSChangeTimeDR remains 60; if
	 * KWD_LDAY parses to 45, setLogDays stores it bounded to 8 through 30.
	 */
	public void initialize(String iniString){
		setDefaults();
		// An empty string skips every lookup and leaves the values setDefaults just assigned.
		if(!StrUtils.isEmpty(iniString)){
			// Each third argument has the same type as the setter's parameter (int, boolean, float
			// or long) and the same value setDefaults assigns.
			setActiveRuleId(StrUtils.getParseValue( iniString, KWD_RUID, -1));
			setEventsSendInterval(StrUtils.getParseValue( iniString, KWD_SNDI, DFT_EVT_SEND_ITV));
			setAutoDrivingDSRemarks(StrUtils.getParseValue( iniString, KWD_RMDR, true));
			setAllowNoPostInspLogout(StrUtils.getParseValue( iniString, KWD_LGOI, false));
			setWarnLogoutONDuty(StrUtils.getParseValue( iniString, KWD_LGOD, true));
			setForceOnDutyAfterPreInsp(StrUtils.getParseValue( iniString, KWD_ONAI, true));
			setForceOnDutyOnLogin(StrUtils.getParseValue( iniString, KWD_ONLI, false));
			setForceOffDutyOnLogout(StrUtils.getParseValue( iniString, KWD_OFLO, true));
			setInspRequiredForAutoChanges(StrUtils.getParseValue( iniString, KWD_IRAD, true));
			setManualModeActivationTime(StrUtils.getParseValue( iniString, KWD_MMTM, 30));
			setManualModeIsDriverSelectable(StrUtils.getParseValue( iniString, KWD_MMDS, true));
			setAutoDSChangeTimeDR(StrUtils.getParseValue( iniString, KWD_ADDS, 60 ));
			// Thresholds are parsed as floats, so a fraction such as 0.8 is expected rather than
			// 80.
			setAutoDSChangeThresholdDR(StrUtils.getParseValue( iniString, KWD_ADDT, 0.8F ));
			setAutoDSChangeTimeON(StrUtils.getParseValue( iniString, KWD_ADOS, 120 ));
			setAutoDSChangeThresholdON(StrUtils.getParseValue( iniString, KWD_ADOT, 0.1F ));
			setAutoDutyStatusChangeRegardGPS(StrUtils.getParseValue( iniString, KWD_ADRG, true ));
			setAutoDutyStatusChangeRegardECM(StrUtils.getParseValue( iniString, KWD_ADRE, true ));
			setMinGPSSpeedRegardedAsMotion(StrUtils.getParseValue( iniString, KWD_MGSM, 5.0F ));
			setMinECMSpeedRegardedAsMotion(StrUtils.getParseValue( iniString, KWD_MESM, 1.0F ));
			setAutoDSDriveMinSpeed(StrUtils.getParseValue( iniString, KWD_ADSR, 0));
			setAutoDSDriveSpeedThreshold(StrUtils.getParseValue( iniString, KWD_ADST, 0.2F ));
			setAutoOffDutyTime(StrUtils.getParseValue( iniString, KWD_AOFD, 0 ));
			setAutoLogOffTime(StrUtils.getParseValue( iniString, KWD_ALOF, 0 ));
			setAdverseConditionsAvailable(StrUtils.getParseValue( iniString, KWD_AADV, DFT_ADVCONDITIONS_AVAILABLE ));
			setBigDaysAvailable(StrUtils.getParseValue( iniString, KWD_MBGD, DFT_BIG_DAYS_AVAILABLE ));
			setStrictWarnings(StrUtils.getParseValue( iniString, KWD_STRCT, DFT_STRICT_WARNINGS ));
			setLEDsVisible(StrUtils.getParseValue( iniString, KWD_LEDS, DFT_LEDS_VISIBLE ));
			setAutoDSChangeProtectionSecs(StrUtils.getParseValue( iniString, KWD_DSPR, 180 ));
			setMaxDutyStatusCorrectionBack(StrUtils.getParseValue( iniString, KWD_DSCB, 0 ));
			setMaxDutyStatusCorrectionForth(StrUtils.getParseValue( iniString, KWD_DSCF, 0 ));
			// A parsed 3 or 45 does not reach the field unchanged, because setLogDays bounds it to
			// 8 through 30.
			setLogDays(StrUtils.getParseValue( iniString, KWD_LDAY, DFT_LOG_DAYS ));
			setShowPreviousInspection(StrUtils.getParseValue( iniString, KWD_SLIN, DFT_SHOW_LAST_INSPECTION ));
			setShowPreviousInspectionTrailer(StrUtils.getParseValue( iniString, KWD_SLIT, DFT_SHOW_LAST_INSPECTION_TRAILER ));
			setCarryOverInspDefects(StrUtils.getParseValue( iniString, KWD_COID, DFT_CARRY_OVER_INSP_DEFECTS ));
			setTrailerInventory(StrUtils.getParseValue( iniString, KWD_TINV, DFT_TRAILER_INVENTORY ));
			// The only long setting; DFT_TRAILER_TYPES is 0L to match setTrailerTypes.
			setTrailerTypes(StrUtils.getParseValue( iniString, KWD_TRLT, DFT_TRAILER_TYPES ));
			setEnterInspectionNotes(StrUtils.getParseValue( iniString, KWD_INSN, DFT_ENTER_INSPECTION_NOTES ));
			setDownloadAfterPreInsp(StrUtils.getParseValue( iniString, KWD_PRED, DFT_DLOAD_PRE_INSP ));
			setDownloadAfterPostInsp(StrUtils.getParseValue( iniString, KWD_PSTD, DFT_DLOAD_POST_INSP ));
			setInspectionManualOdometer(StrUtils.getParseValue( iniString, KWD_IMOD, DFT_INSPECTION_MANUAL_ODOMETER ));
			setMenuManualOdometer(StrUtils.getParseValue( iniString, KWD_MMOD, DFT_MENU_MANUAL_ODOMETER ));
			setSleeperBerthActive(StrUtils.getParseValue( iniString, KWD_SLAC, DFT_SLEEPER_BERTH_ACTIVE ));
			setRouteInventory(StrUtils.getParseValue( iniString, KWD_RINV, DFT_ROUTE_INVENTORY ));
			setInspectionMenuMode(StrUtils.getParseValue( iniString, KWD_INMM, DFT_INSP_MENU_MODE ));
			setSwitchTractorMenu(StrUtils.getParseValue( iniString, KWD_SWTM, DFT_SWITCH_TRACTOR_MENU ));
			setShipInfoMenuMode(StrUtils.getParseValue( iniString, KWD_SIMM, DFT_SHIP_INFO_MENU_MODE ));
			setPreciseDutyStatusChanging(StrUtils.getParseValue( iniString, KWD_PDSC, DFT_PRECISE_DS_CHANGING ));
			// The fallback is PINO_TRAILERS_FIRST, which equals DFT_POST_INSPECTION_ORDER (0); any
			// parsed value other than 0 or 1 becomes PINO_ANY_ORDER in the setter.
			setPostInspectionOrder(StrUtils.getParseValue( iniString, KWD_PINO, PINO_TRAILERS_FIRST ));
			setAskInspTractorDefects(StrUtils.getParseValue( iniString, KWD_TRCD, DFT_INSP_ASK_TRACTOR_DEFECTS ));
			setAskInspTrailerDefects(StrUtils.getParseValue( iniString, KWD_TRLD, DFT_INSP_ASK_TRAILER_DEFECTS ));
			setWarnDriveTimeLeftLimit(StrUtils.getParseValue( iniString, KWD_WDTL, DFT_WARN_DRIVE_TIME_LEFT_LIMIT ));
			setWarnOnDutyTimeLeftLimit(StrUtils.getParseValue( iniString, KWD_WOTL, DFT_WARN_ONDUTY_TIME_LEFT_LIMIT ));
			setWarnOdometerGapLimit(StrUtils.getParseValue( iniString, KWD_WODG, DFT_WARN_ODOM_GAP_LIMIT ));
			setWarnOdometerUnkAtPostInsp(StrUtils.getParseValue( iniString, KWD_WODU, DFT_WARN_ODOM_UNK_AT_POST_INSP ));
			setCreateArrivalsDepartures(StrUtils.getParseValue( iniString, KWD_ADEV, DFT_CREATE_ARRIVAL_DEPARTURE ));
			// The parsed number is kept whole as a bit set, so a value like 6 enables both the
			// logout and the midnight status.
			setSendHOSStatus(StrUtils.getParseValue( iniString, KWD_SHOS, DFT_SEND_HOS_STATUS ));
			setWarnOnlyDuringONorDR(StrUtils.getParseValue( iniString, KWD_WODO, DFT_WARN_ONLY_DURING_ON_DR ));
			setForceCommentsOnDefects(StrUtils.getParseValue( iniString, KWD_FCDP, DFT_FORCE_COMMENTS_ON_DEFECTS ));
			setDelayBetweenAVLDataTimeoutForDutyChangeFromDRtoON(StrUtils.getParseValue( iniString, KWD_AGON, DFT_AVL_GAP_FOR_DUTY_FROM_DR_TO_ON ));
			setRequireBtScanForDutyChangeFromDRtoONonAvlGapTimeout(StrUtils.getParseValue( iniString, KWD_BDRO, DFT_REQUIRE_BT_SCAN_FOR_DUTY_FROM_DR_TO_ON ));
			// Goes through the public setAuthorityFlags, which drops negative numbers and keeps
			// the login-only default.
			setAuthorityFlags(StrUtils.getParseValue( iniString, KWD_AUFL, DFT_AUTHORITY_FLAGS ));
			setManualLocTimeout(StrUtils.getParseValue( iniString, KWD_MLTO, DFT_DSCHANGE_MANUAL_LOCATION_TIMEOUT ));
			setEnableDSManualLocation(StrUtils.getParseValue( iniString, KWD_DSML, DFT_ENABLE_DS_MANUAL_LOCATION ));
			setOnDutyWhenMaxOffDutyInMovingVehicle(StrUtils.getParseValue( iniString, KWD_ONEO, DFT_ON_DUTY_WHEN_MAX_OFF_DUTY_IN_MOVING_VEHICLE ));
			setAutoBigResetSelection(StrUtils.getParseValue( iniString, KWD_AUBR, DFT_AUTO_BIG_RESET_SELECTION ));
		}
	}
	/**
	 * Writes the current value of every keyword initialize reads, each through
	 * StrUtils.appendParameter, after a fixed module=HOS prefix; m_active has no keyword and is
	 * not written. A new setting needs its keyword added here as well as in setDefaults,
	 * initialize and getDiagStrings.
	 */
	public String toInitString() {
		// A StringBuffer, whose methods are synchronized, gathers the pieces before one toString
		// call at the end.
		StringBuffer iniString = new StringBuffer();
		// The string always begins with this module tag, even when every setting holds its
		// default.
		iniString.append("module=HOS");
		StrUtils.appendParameter(iniString, KWD_RUID, getActiveRuleId());
		StrUtils.appendParameter(iniString, KWD_SNDI, getEventsSendInterval());
		StrUtils.appendParameter(iniString, KWD_RMDR, getAutoDrivingDSRemarks());
		StrUtils.appendParameter(iniString, KWD_LGOI, getAllowNoPostInspLogout());
		StrUtils.appendParameter(iniString, KWD_LGOD, getWarnLogoutONDuty());
		StrUtils.appendParameter(iniString, KWD_ONAI, getForceOnDutyAfterPreInsp());
		StrUtils.appendParameter(iniString, KWD_ONLI, getForceOnDutyOnLogin());
		StrUtils.appendParameter(iniString, KWD_OFLO, getForceOffDutyOnLogout());
		StrUtils.appendParameter(iniString, KWD_IRAD, isInspRequiredForAutoChanges());
		StrUtils.appendParameter(iniString, KWD_MMTM, getManualModeActivationTime());
		StrUtils.appendParameter(iniString, KWD_MMDS, isManualModeDriverSelectable());
		StrUtils.appendParameter(iniString, KWD_ADDS, getAutoDSChangeTimeDR());
		StrUtils.appendParameter(iniString, KWD_ADDT, getAutoDSChangeThresholdDR());
		StrUtils.appendParameter(iniString, KWD_ADOS, getAutoDSChangeTimeON());
		StrUtils.appendParameter(iniString, KWD_ADOT, getAutoDSChangeThresholdON());
		// Getter and field names differ here: KWD_ADSR carries m_autoDSDriveMinSpeed, read through
		// getAutoDSDriveMinSpeedRequired.
		StrUtils.appendParameter(iniString, KWD_ADSR, getAutoDSDriveMinSpeedRequired());
		StrUtils.appendParameter(iniString, KWD_ADST, getAutoDSDriveSpeedThreshold());
		StrUtils.appendParameter(iniString, KWD_ADRG, getAutoDutyStatusChangeRegardGPS());
		StrUtils.appendParameter(iniString, KWD_ADRE, getAutoDutyStatusChangeRegardECM());
		StrUtils.appendParameter(iniString, KWD_MGSM, getMinGPSSpeedRegardedAsMotion());
		StrUtils.appendParameter(iniString, KWD_MESM, getMinECMSpeedRegardedAsMotion());
		StrUtils.appendParameter(iniString, KWD_AOFD, getAutoOffDutyTime());
		StrUtils.appendParameter(iniString, KWD_ALOF, getAutoLogOffTime());
		StrUtils.appendParameter(iniString, KWD_AADV, getAdverseConditionsAvailable());
		StrUtils.appendParameter(iniString, KWD_MBGD, areBigDaysAvailable());
		StrUtils.appendParameter(iniString, KWD_STRCT, isStrictWarnings());
		StrUtils.appendParameter(iniString, KWD_LEDS, isLEDsVisible());
		StrUtils.appendParameter(iniString, KWD_DSPR, getAutoDSChangeProtectionSecs());
		StrUtils.appendParameter(iniString, KWD_DSCB, getMaxDutyStatusCorrectionBack());
		StrUtils.appendParameter(iniString, KWD_DSCF, getMaxDutyStatusCorrectionForth());
		StrUtils.appendParameter(iniString, KWD_LDAY, getLogDays());
		StrUtils.appendParameter(iniString, KWD_SLIN, isShowPreviousInspection());
		StrUtils.appendParameter(iniString, KWD_SLIT, isShowPreviousInspectionTrailer());
		// Uses the private raw getter so the full bit set is written rather than the two separate
		// PRE and POST tests.
		StrUtils.appendParameter(iniString, KWD_COID, getCarryOverInspDefects());
		StrUtils.appendParameter(iniString, KWD_TINV, isTrailerInventory());
		// Writes the long bitmask unchanged, so bits beyond the ones in use are preserved as they
		// were parsed.
		StrUtils.appendParameter(iniString, KWD_TRLT, getTrailerTypes());
		StrUtils.appendParameter(iniString, KWD_INSN, isEnterInspectionNotes());
		StrUtils.appendParameter(iniString, KWD_PRED, isDownloadAfterPreInsp());
		StrUtils.appendParameter(iniString, KWD_PSTD, isDownloadAfterPostInsp());
		StrUtils.appendParameter(iniString, KWD_IMOD, isInspectionManualOdometer());
		StrUtils.appendParameter(iniString, KWD_MMOD, isMenuManualOdometer());
		StrUtils.appendParameter(iniString, KWD_SLAC, isSleeperBerthActive());
		StrUtils.appendParameter(iniString, KWD_RINV, isRouteInventory());
		StrUtils.appendParameter(iniString, KWD_INMM, getInspectionMenuMode());
		StrUtils.appendParameter(iniString, KWD_SWTM, isSwitchTractorMenu());
		StrUtils.appendParameter(iniString, KWD_SIMM, getShipInfoMenuMode());
		StrUtils.appendParameter(iniString, KWD_PDSC, getPreciseDutyStatusChanging());
		StrUtils.appendParameter(iniString, KWD_PINO, getPostInspectionOrder());
		StrUtils.appendParameter(iniString, KWD_TRCD, getAskInspTractorDefects());
		StrUtils.appendParameter(iniString, KWD_TRLD, getAskInspTrailerDefects());
		StrUtils.appendParameter(iniString, KWD_WDTL, getWarnDriveTimeLeftLimit());
		StrUtils.appendParameter(iniString, KWD_WOTL, getWarnOnDutyTimeLeftLimit());
		StrUtils.appendParameter(iniString, KWD_WODG, getWarnOdometerGapLimit());
		StrUtils.appendParameter(iniString, KWD_WODU, getWarnOdometerUnkAtPostInsp());
		StrUtils.appendParameter(iniString, KWD_ADEV, isCreateArrivalsDepartures());
		StrUtils.appendParameter(iniString, KWD_SHOS, getSendHOSStatus());
		// Written through the private raw getter, like KWD_COID, so both WODO bits travel together
		// as one number.
		StrUtils.appendParameter(iniString, KWD_WODO, getWarnOnlyDuringONorDR());
		StrUtils.appendParameter(iniString, KWD_FCDP, isForceCommentsOnDefects());
		StrUtils.appendParameter(iniString, KWD_AGON, getDelayBetweenAVLDataTimeoutForDutyChangeFromDRtoON());
		StrUtils.appendParameter(iniString, KWD_BDRO, getRequireBtScanForDutyChangeFromDRtoONonAvlGapTimeout());
		StrUtils.appendParameter(iniString, KWD_AUFL, getAuthorityFlags());
		StrUtils.appendParameter(iniString, KWD_MLTO, getManualLocTimeout());
		StrUtils.appendParameter(iniString, KWD_DSML, isEnableDSManualLocation());
		StrUtils.appendParameter(iniString, KWD_ONEO, isOnDutyWhenMaxOffDutyInMovingVehicle());
		StrUtils.appendParameter(iniString, KWD_AUBR, getAutoBigResetSelection());
		return iniString.toString();
	}
	/**
	 * Looks the rule up again on every call, using the HOSRules held by the Config singleton; with
	 * the default id of -1, the result is whatever getRule gives for that id.
	 */
	public HOSRule getActiveRule() {
		return Config.getInstance().HOSRules.getRule(m_activeRuleId);
	}
	/**
	 * Builds one entry per ConfigUtils.AddDiagString call, pairing keyword, label and current
	 * value. The Active entry passes a null keyword because m_active has no keyword, and the
	 * KWD_MLTO timeout has no entry of its own.
	 */
	public Vector<String> getDiagStrings() {
		Vector<String> ret = new Vector<String>();
		ConfigUtils.AddDiagString(ret, null, "Active", isActive());
		ConfigUtils.AddDiagString(ret, KWD_RUID, "Active HOS rule ID", getActiveRuleId());
		// Shown as seconds through StrUtils.secondsToPretty, which is why the events interval is
		// read as seconds.
		ConfigUtils.AddDiagString(ret, KWD_SNDI, "Events sending interval", StrUtils.secondsToPretty(getEventsSendInterval()));
		ConfigUtils.AddDiagString(ret, KWD_RMDR, "Create driving status remarks", getAutoDrivingDSRemarks());
		ConfigUtils.AddDiagString(ret, KWD_LGOI, "Allow no post insp logout", getAllowNoPostInspLogout());
		ConfigUtils.AddDiagString(ret, KWD_ONAI, "Force ON DUTY on pre insp.", getForceOnDutyAfterPreInsp());
		ConfigUtils.AddDiagString(ret, KWD_ONLI, "Force ON DUTY on login", getForceOnDutyOnLogin());
		ConfigUtils.AddDiagString(ret, KWD_OFLO, "Force OFF DUTY on logout", getForceOffDutyOnLogout());
		ConfigUtils.AddDiagString(ret, KWD_IRAD, "Insp. required for Auto DS", isInspRequiredForAutoChanges());
		ConfigUtils.AddDiagString(ret, KWD_LGOD, "Warn if logout on duty", getWarnLogoutONDuty());
		// Shown as minutes through StrUtils.minutesToPretty, with false as the second argument.
		ConfigUtils.AddDiagString(ret, KWD_MMTM, "Manual Mode activation", StrUtils.minutesToPretty(getManualModeActivationTime(), false));
		ConfigUtils.AddDiagString(ret, KWD_MMDS, "Manual Mode driver-selectable", isManualModeDriverSelectable());
		ConfigUtils.AddDiagString(ret, KWD_ADDS, "Auto DR change time", getAutoDSChangeTimeDR());
		ConfigUtils.AddDiagString(ret, KWD_ADDT, "Auto DR change threshold", getAutoDSChangeThresholdDR());
		ConfigUtils.AddDiagString(ret, KWD_ADOS, "Auto ON change time", getAutoDSChangeTimeON());
		ConfigUtils.AddDiagString(ret, KWD_ADOT, "Auto ON change threshold", getAutoDSChangeThresholdON());
		ConfigUtils.AddDiagString(ret, KWD_ADSR, "Auto DR change required speed", getAutoDSDriveMinSpeedRequired());
		ConfigUtils.AddDiagString(ret, KWD_ADST, "Auto DR change speed threshold", getAutoDSDriveSpeedThreshold());
		ConfigUtils.AddDiagString(ret, KWD_ADRG, "Auto DR change regards GPS", getAutoDutyStatusChangeRegardGPS());
		ConfigUtils.AddDiagString(ret, KWD_ADRE, "Auto DR change regards ECM", getAutoDutyStatusChangeRegardECM());
		ConfigUtils.AddDiagString(ret, KWD_MGSM, "Min GPS speed reg. as motion", getMinGPSSpeedRegardedAsMotion());
		ConfigUtils.AddDiagString(ret, KWD_MESM, "Min ECM speed reg. as motion", getMinECMSpeedRegardedAsMotion());
		ConfigUtils.AddDiagString(ret, KWD_AOFD, "Auto Off Duty time", getAutoOffDutyTime());
		ConfigUtils.AddDiagString(ret, KWD_ALOF, "Auto Log Off time", getAutoLogOffTime());
		ConfigUtils.AddDiagString(ret, KWD_AADV, "Adv. Conditions available", getAdverseConditionsAvailable());
		ConfigUtils.AddDiagString(ret, KWD_MBGD, "Big Days available", areBigDaysAvailable());
		ConfigUtils.AddDiagString(ret, KWD_STRCT, "Strict warnings", isStrictWarnings());
		ConfigUtils.AddDiagString(ret, KWD_DSPR, "Duty Status protection secs", getAutoDSChangeProtectionSecs());
		ConfigUtils.AddDiagString(ret, KWD_DSCB, "Duty Status corr. back", getMaxDutyStatusCorrectionBack());
		ConfigUtils.AddDiagString(ret, KWD_DSCF, "Duty Status corr. forth", getMaxDutyStatusCorrectionForth());
		ConfigUtils.AddDiagString(ret, KWD_LDAY, "Log days", getLogDays());
		ConfigUtils.AddDiagString(ret, KWD_LEDS, "LEDs on", isLEDsVisible());
		ConfigUtils.AddDiagString(ret, KWD_SLIN, "Show prev. inspection", isShowPreviousInspection());
		ConfigUtils.AddDiagString(ret, KWD_SLIT, "Show prev. insp. trailers", isShowPreviousInspectionTrailer());
		// Reports the raw bit set, so 3 means both PRE and POST carry-over are on.
		ConfigUtils.AddDiagString(ret, KWD_COID, "Carry over insp. defects", getCarryOverInspDefects());
		ConfigUtils.AddDiagString(ret, KWD_TINV, "Trailer inv. exists", isTrailerInventory());
		ConfigUtils.AddDiagString(ret, KWD_TRLT, "Trailer types", getTrailerTypes());
		ConfigUtils.AddDiagString(ret, KWD_INSN, "Enter inspection notes", isEnterInspectionNotes());
		ConfigUtils.AddDiagString(ret, KWD_PRED, "Download after PRE-insp", isDownloadAfterPreInsp());
		ConfigUtils.AddDiagString(ret, KWD_PSTD, "Download after POST-insp", isDownloadAfterPostInsp());
		ConfigUtils.AddDiagString(ret, KWD_IMOD, "Insp. manual Odometer", isInspectionManualOdometer());
		ConfigUtils.AddDiagString(ret, KWD_MMOD, "Menu manual Odometer", isMenuManualOdometer());
		ConfigUtils.AddDiagString(ret, KWD_SLAC, "Sleeper Berth active", isSleeperBerthActive());
		ConfigUtils.AddDiagString(ret, KWD_RINV, "Route inv. exists", isRouteInventory());
		ConfigUtils.AddDiagString(ret, KWD_INMM, "Insp. menu mode", getInspectionMenuMode());
		ConfigUtils.AddDiagString(ret, KWD_SWTM, "Switch Tractor menu", isSwitchTractorMenu());
		ConfigUtils.AddDiagString(ret, KWD_SIMM, "Ship info menu mode", getShipInfoMenuMode());
		ConfigUtils.AddDiagString(ret, KWD_PDSC, "Precise DS changing", getPreciseDutyStatusChanging());
		ConfigUtils.AddDiagString(ret, KWD_PINO, "POST-insp. order", getPostInspectionOrder());
		ConfigUtils.AddDiagString(ret, KWD_TRCD, "Ask tractor defects", getAskInspTractorDefects());
		ConfigUtils.AddDiagString(ret, KWD_TRLD, "Ask trailer defects", getAskInspTrailerDefects());
		ConfigUtils.AddDiagString(ret, KWD_WDTL, "Warn drive time left limit", getWarnDriveTimeLeftLimit());
		ConfigUtils.AddDiagString(ret, KWD_WOTL, "Warn duty time left limit", getWarnOnDutyTimeLeftLimit());
		ConfigUtils.AddDiagString(ret, KWD_WODG, "Warn restart odom gap", getWarnOdometerGapLimit());
		ConfigUtils.AddDiagString(ret, KWD_WODU, "Warn restart odom unk at POST", getWarnOdometerUnkAtPostInsp());
		ConfigUtils.AddDiagString(ret, KWD_ADEV, "Create Arv/Dep events", isCreateArrivalsDepartures());
		// The raw bit set again: 1 for login, 2 for logout, 4 for midnight, added together.
		ConfigUtils.AddDiagString(ret, KWD_SHOS, "Send HOS status", getSendHOSStatus());
		// Raw WODO bits; the default 3 shows that both warnings are limited to DRIVE or ON DUTY.
		ConfigUtils.AddDiagString(ret, KWD_WODO, "Server and Audible Warn only during DRIVE or ON DUTY", getWarnOnlyDuringONorDR());
		ConfigUtils.AddDiagString(ret, KWD_FCDP, "Force comments on defects present", isForceCommentsOnDefects());
		ConfigUtils.AddDiagString(ret, KWD_AGON, "AVL gap timeout for changing duty from DR to ON (min)", getDelayBetweenAVLDataTimeoutForDutyChangeFromDRtoON());
		ConfigUtils.AddDiagString(ret, KWD_BDRO, "Require a bluetooth scan to not find truck before changing duty status for AVL gap timeout", getRequireBtScanForDutyChangeFromDRtoONonAvlGapTimeout());
		ConfigUtils.AddDiagString(ret, KWD_AUFL, "Authority selection flags", getAuthorityFlags());
		ConfigUtils.AddDiagString(ret, KWD_DSML, "Enable DS manual location input", isEnableDSManualLocation());
		ConfigUtils.AddDiagString(ret, KWD_ONEO, "Force ON DUTY when Max. OFF DUTY reached in moving vehicle", isOnDutyWhenMaxOffDutyInMovingVehicle());
		ConfigUtils.AddDiagString(ret, KWD_AUBR, "Auto Big Reset Selection", getAutoBigResetSelection());
		return ret;
	}
	// Properties
	public boolean isActive() {
		return m_active;
	}
	/**
	 * The only setter for m_active; neither setDefaults nor initialize resets it.
	 */
	public void setActive(boolean active) {
		m_active = active;
	}
	public int getActiveRuleId() {
		return m_activeRuleId;
	}
	/**
	 * Public and unguarded, so any id is stored, including the -1 that setDefaults uses.
	 */
	public void setActiveRuleId(int activeRuleId) {
		this.m_activeRuleId = activeRuleId;
	}
	public boolean getAutoDrivingDSRemarks() {
		return m_autoDrivingDSRemarks;
	}
	/**
	 * Private like most setters here; initialize is its only caller in this class.
	 */
	private void setAutoDrivingDSRemarks(boolean autoDSRemarks) {
		m_autoDrivingDSRemarks = autoDSRemarks;
	}
	public boolean getWarnLogoutONDuty() {
		return m_warnLogoutONDuty;
	}
	private void setWarnLogoutONDuty( boolean warnLogoutONDuty ){
		m_warnLogoutONDuty = warnLogoutONDuty;
	}
	public boolean getAllowNoPostInspLogout() {
		return m_allowNoPostInspLogout;
	}
	private void setAllowNoPostInspLogout(boolean allowNoPostInspLogout){
		m_allowNoPostInspLogout = allowNoPostInspLogout;
	}
	public boolean getForceOnDutyAfterPreInsp() {
		return m_forceOnDutyAfterPreInsp;
	}
	private void setForceOnDutyAfterPreInsp(boolean forceOnDutyAfterPreInsp) {
		m_forceOnDutyAfterPreInsp = forceOnDutyAfterPreInsp;
	}
	public boolean getForceOnDutyOnLogin() {
		return m_forceOnDutyOnLogin;
	}
	private void setForceOnDutyOnLogin(boolean b) {
		m_forceOnDutyOnLogin = b;
	}
	public boolean getForceOffDutyOnLogout() {
		return m_forceOffDutyOnLogout;
	}
	private void setForceOffDutyOnLogout(boolean forceOffDutyOnLogout){
		m_forceOffDutyOnLogout = forceOffDutyOnLogout;
	}
	public boolean isInspRequiredForAutoChanges() {
		return m_inspRequiredForAutoChanges;
	}
	private void setInspRequiredForAutoChanges(boolean bInspRequiredForAutoChanges) {
		m_inspRequiredForAutoChanges = bInspRequiredForAutoChanges;
	}
	public int getAutoDSChangeProtectionSecs() {
		return m_autoDSChangeProtectionSecs;
	}
	/**
	 * No guard, so a negative protection time is stored as parsed.
	 */
	private void setAutoDSChangeProtectionSecs(int autoDSChangeProtectionSecs) {
		this.m_autoDSChangeProtectionSecs = autoDSChangeProtectionSecs;
	}
	public int getAutoDSChangeTimeON() {
		return m_autoDSChangeTimeON;
	}
	/**
	 * Ignores negative values and keeps the previous one; during initialize that is the 120 from
	 * setDefaults.
	 */
	private void setAutoDSChangeTimeON(int autoDSChangeTimeON) {
		if(autoDSChangeTimeON >= 0)
			this.m_autoDSChangeTimeON = autoDSChangeTimeON;
	}
	public int getAutoDSChangeTimeDR() {
		return m_autoDSChangeTimeDR;
	}
	/**
	 * Same guard as the ON timing: a negative parse leaves the 60 from setDefaults.
	 */
	private void setAutoDSChangeTimeDR(int autoDSChangeTimeDR) {
		if(autoDSChangeTimeDR >= 0)
			this.m_autoDSChangeTimeDR = autoDSChangeTimeDR;
	}
	public int getAutoDSDriveMinSpeedRequired() {
		return m_autoDSDriveMinSpeed;
	}
	/**
	 * Accepts any int, including negatives, unlike the neighbouring duty status timing setters.
	 */
	private void setAutoDSDriveMinSpeed(int autoDSDriveMinSpeed) {
		this.m_autoDSDriveMinSpeed = autoDSDriveMinSpeed;
	}
	public float getAutoDSDriveSpeedThreshold() {
		return m_autoDSDriveSpeedThreshold;
	}
	/**
	 * No range check; the value is a fraction where 0.2 stands for 20%.
	 */
	private void setAutoDSDriveSpeedThreshold(float autoDSDriveSpeedThreshold) {
		this.m_autoDSDriveSpeedThreshold = autoDSDriveSpeedThreshold;
	}
	public float getAutoDSChangeThresholdON() {
		return m_autoDSChangeThresholdON;
	}
	/**
	 * Keeps only values of zero or more; NaN also fails the comparison and is ignored.
	 */
	private void setAutoDSChangeThresholdON(float autoDSChangeThresholdON) {
		if(autoDSChangeThresholdON >= 0)
			this.m_autoDSChangeThresholdON = autoDSChangeThresholdON;
	}
	public float getAutoDSChangeThresholdDR() {
		return m_autoDSChangeThresholdDR;
	}
	/**
	 * Same rule as the ON threshold: negatives and NaN leave the previous fraction in place.
	 */
	private void setAutoDSChangeThresholdDR(float autoDSChangeThresholdDR) {
		if(autoDSChangeThresholdDR >= 0)
			this.m_autoDSChangeThresholdDR = autoDSChangeThresholdDR;
	}
	public boolean getAutoDutyStatusChangeRegardGPS() {
		return m_autoDutyStatusChangeRegardGPS;
	}
	private void setAutoDutyStatusChangeRegardGPS(boolean autoDutyStatusChangeRegardGPS) {
		m_autoDutyStatusChangeRegardGPS = autoDutyStatusChangeRegardGPS;
	}
	public boolean getAutoDutyStatusChangeRegardECM() {
		return m_autoDutyStatusChangeRegardECM;
	}
	private void setAutoDutyStatusChangeRegardECM(boolean autoDutyStatusChangeRegardECM) {
		m_autoDutyStatusChangeRegardECM = autoDutyStatusChangeRegardECM;
	}
	public float getMinGPSSpeedRegardedAsMotion() {
		return m_minGPSSpeedRegardedAsMotion;
	}
	/**
	 * Neither speed setter checks its value.
	 */
	private void setMinGPSSpeedRegardedAsMotion(float minGPSSpeedRegardedAsMotion) {
		m_minGPSSpeedRegardedAsMotion = minGPSSpeedRegardedAsMotion;
	}
	public float getMinECMSpeedRegardedAsMotion() {
		return m_minECMSpeedRegardedAsMotion;
	}
	private void setMinECMSpeedRegardedAsMotion(float minECMSpeedRegardedAsMotion) {
		m_minECMSpeedRegardedAsMotion = minECMSpeedRegardedAsMotion;
	}
	public int getEventsSendInterval() {
		return m_eventsSendInterval;
	}
	/**
	 * Zero is accepted; only negatives are dropped and leave the 5-second default in place.
	 */
	private void setEventsSendInterval(int v) {
		if( v >= 0 )
			this.m_eventsSendInterval = v; 
	}
	public int getManualModeActivationTime() {
		return m_manualModeActivationTime;
	}
	/**
	 * Drops negatives, keeping 30 minutes from setDefaults when the parse fails that test.
	 */
	private void setManualModeActivationTime(int manualModeActivationTime) {
		if(manualModeActivationTime >= 0)
			m_manualModeActivationTime = manualModeActivationTime;
	}
	private void setManualModeIsDriverSelectable(boolean isDriverSelectable){
		m_manualModeIsDriverSelectable = isDriverSelectable;	
	}
	public boolean isManualModeDriverSelectable() {
		return m_manualModeIsDriverSelectable;
	}
	private void setStrictWarnings(boolean b) {
		m_strictWarnings = b;
	}
	public boolean isStrictWarnings() {
		return m_strictWarnings;
	}
	private void setLEDsVisible(boolean b) {
		m_LEDsVisible = b;
	}
	public boolean isLEDsVisible() {
		return m_LEDsVisible;
	}
	public int getAutoOffDutyTime() {
		return m_autoOffDutyTime;
	}
	/**
	 * Zero passes the guard and is also the default; only negatives are ignored.
	 */
	private void setAutoOffDutyTime(int autoOffDutyTime) {
		if(autoOffDutyTime >= 0)
			this.m_autoOffDutyTime = autoOffDutyTime;
	}
	public int getAutoLogOffTime() {
		return m_autoLogOffTime;
	}
	/**
	 * As with the auto off duty time, zero is kept and negatives are ignored.
	 */
	private void setAutoLogOffTime(int autoLogOffTime){
		if(autoLogOffTime >= 0)
			this.m_autoLogOffTime = autoLogOffTime;
	}
	public boolean getAdverseConditionsAvailable(){
		return m_adverseConditionsAvailable;
	}
	private void setAdverseConditionsAvailable(boolean adverseConditionsAvailable){
		this.m_adverseConditionsAvailable = adverseConditionsAvailable;
	}
	/**
	 * Returns the flag set from KWD_MBGD; no check ties it to m_autoBigResetSelection.
	 */
	public boolean areBigDaysAvailable(){
		return m_bigDaysAvailable;
	}
	private void setBigDaysAvailable(boolean bigDaysAvailable){
		this.m_bigDaysAvailable = bigDaysAvailable;
	}
	public int getMaxDutyStatusCorrectionBack() {
		return m_maxDutyStatusCorrectionBack;
	}
	/**
	 * No guard on either correction limit, so negative values reach the field.
	 */
	private void setMaxDutyStatusCorrectionBack(int dutyStatusCorrectionBack) {
		this.m_maxDutyStatusCorrectionBack = dutyStatusCorrectionBack;
	}
	public int getMaxDutyStatusCorrectionForth() {
		return m_maxDutyStatusCorrectionForth;
	}
	private void setMaxDutyStatusCorrectionForth(int dutyStatusCorrectionForth) {
		this.m_maxDutyStatusCorrectionForth = dutyStatusCorrectionForth;
	}
	public int getLogDays(){
		return m_logDays;
	}
	/**
	 * GenUtils.boundInt is given limits 8 and 30, the range noted on m_logDays.
	 */
	private void setLogDays(int logDays){
		this.m_logDays = GenUtils.boundInt( logDays, 8, 30 );
	}
	public boolean isShowPreviousInspection(){
		return m_showPreviousInspection;
	}
	private void setShowPreviousInspection(boolean show){
		this.m_showPreviousInspection = show;
	}
	public boolean isShowPreviousInspectionTrailer(){
		return m_showPreviousInspectionTrailer;
	}
	private void setShowPreviousInspectionTrailer( boolean bShow ){
		this.m_showPreviousInspectionTrailer = bShow;
	}
	/**
	 * Private raw getter used only for serialization and diagnostics; callers outside use the two
	 * flag tests below.
	 */
	private int getCarryOverInspDefects(){
		return m_carryOverInspDefects;
	}
	/**
	 * True when bit 1 is set: a value of 3 gives true, a value of 2 gives false.
	 */
	public boolean isCarryOverInspDefectsOnPRE(){
		return ( (m_carryOverInspDefects & COID_FLAG_PRE) > 0 );
	}
	/**
	 * True when bit 2 is set: values 2 and 3 give true, 1 gives false.
	 */
	public boolean isCarryOverInspDefectsOnPOST(){
		return ( (m_carryOverInspDefects & COID_FLAG_POST) > 0 );
	}
	/**
	 * Stores the whole int unchecked; bits other than PRE and POST are kept and written back but
	 * tested by neither accessor.
	 */
	private void setCarryOverInspDefects( int carryOverInspDefects ){
		this.m_carryOverInspDefects = carryOverInspDefects;
	}	  
	public boolean isTrailerInventory(){
		return m_trailerInventory;
	}
	private void setTrailerInventory(boolean trailerInventory){
		this.m_trailerInventory = trailerInventory;
	}
	public long getTrailerTypes(){
		return m_trailerTypes;
	}
	/**
	 * Stores the full 64-bit mask as parsed, without any check.
	 */
	private void setTrailerTypes(long trailerTypes){
		this.m_trailerTypes = trailerTypes;
	}
	public boolean isEnterInspectionNotes(){
		return m_enterInspectionNotes;
	}
	private void setEnterInspectionNotes(boolean bEnter){
		this.m_enterInspectionNotes = bEnter;
	}
	private void setDownloadAfterPreInsp(boolean v) {
		this.m_downloadAfterPreInsp = v;
	}
	public boolean isDownloadAfterPreInsp(){
		return m_downloadAfterPreInsp;
	}
	private void setDownloadAfterPostInsp(boolean v) {
		this.m_downloadAfterPostInsp = v;
	}
	public boolean isDownloadAfterPostInsp(){
		return m_downloadAfterPostInsp;
	}
	private void setInspectionManualOdometer(boolean v) {
		this.m_inspectionManualOdometer = v;
	}
	public boolean isInspectionManualOdometer(){
		return m_inspectionManualOdometer;
	}
	private void setMenuManualOdometer(boolean v) {
		this.m_menuManualOdometer = v;
	}
	public boolean isMenuManualOdometer(){
		return m_menuManualOdometer;
	}
	private void setSleeperBerthActive(boolean v){
		this.m_sleeperBerthActive = v;
	}
	public boolean isSleeperBerthActive(){
		return m_sleeperBerthActive;
	}
	public boolean isRouteInventory(){
		return m_routeInventory;
	}
	private void setRouteInventory(boolean v){
		this.m_routeInventory = v;
	}
	public int getInspectionMenuMode(){
		return m_inspectionMenuMode;
	}
	/**
	 * No check against the INMM constants; any int is kept.
	 */
	private void setInspectionMenuMode( int v ){
		this.m_inspectionMenuMode = v;
	}
	public boolean isSwitchTractorMenu(){
		return m_switchTractorMenu;
	}
	private void setSwitchTractorMenu(boolean v){
		this.m_switchTractorMenu = v;
	}
	public int getShipInfoMenuMode(){
		return m_shipInfoMenuMode;
	}
	/**
	 * No check against the SIMM constants; the default 3 is itself a combination of two of them.
	 */
	private void setShipInfoMenuMode( int value ){
		m_shipInfoMenuMode = value;
	}
	public boolean getPreciseDutyStatusChanging() {
		return m_preciseDutyStatusChanging;
	}
	private void setPreciseDutyStatusChanging( boolean v ) {
		m_preciseDutyStatusChanging = v;
	}
	public int getPostInspectionOrder(){
		return m_postInspectionOrder;
	}
	/**
	 * Keeps 0 and 1; any other value, for example 7 or -1, becomes PINO_ANY_ORDER (1), so the
	 * field always holds one of the two PINO constants.
	 */
	public void setPostInspectionOrder(int postInspectionOrder){
		m_postInspectionOrder = postInspectionOrder;
		if( ( (m_postInspectionOrder != ModHOS.PINO_ANY_ORDER) && (m_postInspectionOrder != ModHOS.PINO_TRAILERS_FIRST) ) )
			m_postInspectionOrder = ModHOS.PINO_ANY_ORDER;  
	}
	/**
	 * Both defect prompts default to true and are set only through initialize.
	 */
	public boolean getAskInspTractorDefects(){return m_inspAskTractorDefects;}
	private void setAskInspTractorDefects(boolean v){m_inspAskTractorDefects = v;}
	
	public boolean getAskInspTrailerDefects(){return m_inspAskTrailerDefects;}
	private void setAskInspTrailerDefects(boolean v){m_inspAskTrailerDefects = v;}

	/**
	 * The three warning limits have no range checks; defaults are 60 for drive time and 0 for on
	 * duty time and odometer gap.
	 */
	public int getWarnDriveTimeLeftLimit(){return m_warnDriveTimeLeftLimit;}
	private void setWarnDriveTimeLeftLimit(int v){m_warnDriveTimeLeftLimit = v;}
	public int getWarnOnDutyTimeLeftLimit(){return m_warnOnDutyTimeLeftLimit;}
	private void setWarnOnDutyTimeLeftLimit(int v){m_warnOnDutyTimeLeftLimit = v;}
	public int getWarnOdometerGapLimit(){return m_warnOdometerGapLimit;}
	private void setWarnOdometerGapLimit(int v){m_warnOdometerGapLimit = v;}
	public boolean getWarnOdometerUnkAtPostInsp(){return m_warnOdometerUnkAtPostInsp;}
	private void setWarnOdometerUnkAtPostInsp(boolean v){m_warnOdometerUnkAtPostInsp = v;}
	/**
	 * Returns the raw bit set; the three accessors below each test a single SHOS flag.
	 */
	public int getSendHOSStatus(){return m_sendHOSStatus;}
	/**
	 * A value of 3 makes the login and logout tests true and the midnight test false.
	 */
	public boolean isSendHOSStatusAtLogin(){return ((m_sendHOSStatus&SHOS_FLAG_LOGIN) > 0);}
	public boolean isSendHOSStatusAtLogout(){return ((m_sendHOSStatus&SHOS_FLAG_LOGOUT) > 0);}
	public boolean isSendHOSStatusAtMidnight(){return ((m_sendHOSStatus&SHOS_FLAG_MIDNIGHT) > 0);}
	private void setSendHOSStatus(int v){m_sendHOSStatus = v;}
	/**
	 * Each test reads one WODO bit: with the default 3 both return true, with 2 only the on duty
	 * test does.
	 */
	public boolean isWarnLowDriveTimeLeftOnlyDuringONorDR(){return( (m_warnOnlyDuringONorDR & WODO_FLAG_WARN_LOW_DRIVE_TIME_ONLY_DURING_ON_DR) > 0 );}
	public boolean isWarnOnDutyTimeLeftOnlyDuringONorDR(){return( (m_warnOnlyDuringONorDR & WODO_FLAG_WARN_LOW_ON_DUTY_TIME_ONLY_DURING_ON_DR) > 0 );}
	/**
	 * Private, so the raw number reaches only toInitString and getDiagStrings.
	 */
	private int getWarnOnlyDuringONorDR(){return m_warnOnlyDuringONorDR;}
	private void setWarnOnlyDuringONorDR(int v){m_warnOnlyDuringONorDR = v;}
	public boolean isForceCommentsOnDefects(){return m_forceCommentsOnDefects;}
	/**
	 * Public, unlike most setters here, so code outside initialize can change this flag too.
	 */
	public void setForceCommentsOnDefects( boolean v){m_forceCommentsOnDefects = v;}
	public boolean isCreateArrivalsDepartures(){return m_createArrivalsDepartures;}
	private void setCreateArrivalsDepartures(boolean v){m_createArrivalsDepartures = v;}
	public int getDelayBetweenAVLDataTimeoutForDutyChangeFromDRtoON(){return m_delayBetweenAVLDataTimeoutForDutyChangeFromDRtoON;}
	/**
	 * Drops negative values, keeping the default 0 minutes.
	 */
	private void setDelayBetweenAVLDataTimeoutForDutyChangeFromDRtoON(int v){if(v>=0)m_delayBetweenAVLDataTimeoutForDutyChangeFromDRtoON = v;}
	public boolean getRequireBtScanForDutyChangeFromDRtoONonAvlGapTimeout(){return m_requireBtScanForDutyChangeFromDRtoONonAvlGapTimeout;}
	public void setRequireBtScanForDutyChangeFromDRtoONonAvlGapTimeout(boolean v){m_requireBtScanForDutyChangeFromDRtoONonAvlGapTimeout = v;}
	/**
	 * Zero, the disabled value, passes the guard; only negative numbers are ignored.
	 */
	public void setAuthorityFlags( int flags ){if(flags>=0)m_authorityFlags = flags;}
	public int getAuthorityFlags(){return m_authorityFlags;}
	/**
	 * Zero is accepted and negatives are ignored, keeping the default of 10.
	 */
	public void setManualLocTimeout( int timeout){if(timeout>=0)m_manualLocTimeout = timeout;}
	public int getManualLocTimeout(){return m_manualLocTimeout;}
	public void setEnableDSManualLocation(boolean v){m_enableDSManualLocation = v;}
	public boolean isEnableDSManualLocation(){return m_enableDSManualLocation;}
	public void setOnDutyWhenMaxOffDutyInMovingVehicle(boolean v){m_onDutyWhenMaxOffDutyInMovingVehicle= v;}
	public boolean isOnDutyWhenMaxOffDutyInMovingVehicle(){return m_onDutyWhenMaxOffDutyInMovingVehicle;}
	/**
	 * Defaults to false through DFT_AUTO_BIG_RESET_SELECTION and is set only from KWD_AUBR.
	 */
	public boolean getAutoBigResetSelection(){ return this.m_autoBigResetSelection;  }
	private void setAutoBigResetSelection(boolean autoBigResetSelection) { this.m_autoBigResetSelection = autoBigResetSelection; }	
}
