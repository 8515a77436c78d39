/*
 * Runs a diagnostics screen that stacks copies of itself. With no DIAGNOSTICS_CODE extra it builds
 * a numbered main menu for the current mode. Each chosen entry either runs in place or starts a
 * fresh DiagnosticsActivity, whose onCreate dispatches on the code to a method that fills
 * m_diagnosticsList through the alert helpers. If any addMenuLine call ran during that dispatch,
 * m_subMenu makes the list a clickable menu through executeByItem; otherwise the list is read-only
 * and opens item details. Slow jobs run in AsyncTask or worker objects that call onFeedback, which
 * hands results to postProcess methods that close the wait screen and append lines. Exit returns
 * RESULT_CLOSE, and each parent instance passes it on in onActivityResult, so the whole stack
 * closes.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.AppDebug;
import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Http.MobileMessage;
import com.BRADALOR.Common.Http.NetworkConditions;
import com.BRADALOR.Common.Http.RetrievedTripSchedule;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.MEvents.DutyStatus;
import com.BRADALOR.Common.MEvents.EventsFactory;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.Http.EventsHttpUtils;
import com.BRADALOR.Common.MEvents.MEvDutyStatus;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.RT.ReadAVLBurstWorker;
import com.BRADALOR.Common.Sound.AppSounds;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Common.Trips.TripSchedule;
import com.BRADALOR.Common.Trips.TripTask;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.BT.BTDiscovery;
import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.GrxListItem;
import com.BRADALOR.Lib.Http.HttpSend;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.RT.APDataFile;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.RT.RTGetAPFiles;
import com.BRADALOR.Lib.RT.RTGetAVLData;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.SysLogItem;
import com.BRADALOR.Lib.SystemState;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.Common.TextInputConfig;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;
import com.BRADALOR.tpMobile.Common.iTextChangedListener;
import com.BRADALOR.tpMobile.HOS.Rules.HOSCalc;
import com.BRADALOR.tpMobile.HOS.Rules.HOSRulesResults;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.DriverSessionState;
import com.BRADALOR.tpMobile.TPMobileApp;
import com.BRADALOR.tpMobile.View.ClearTextInputView;
import com.BRADALOR.tpMobile.Worker.DiscoverTruckWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveTripScheduleWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Implements iFeedbackSink so the Bluetooth, trip-schedule and AVL-burst workers started here can
 * report to onFeedback on this instance. The same class serves as the main menu and as every
 * result page.
 */
public class DiagnosticsActivity extends BaseTPMobileActivity implements iFeedbackSink {
	
	/**
	 * Tag for the Log.v traces in testUDPUpdate, testTripsRequest and clearAPFiles.
	 */
	private static final String LOG_TAG = "TP3_DiagnosticsActivity";
	
	/**
	 * Only dialog id that onCreateDialog gives a title, message and button.
	 */
	private static final int DIALOG_DEBUG_FEATURE = 0;
	
	/**
	 * Base request code for child diagnostics screens. The other request codes are offsets from it
	 * (61584 wait screen, 61587 debug features, 61588 HOS test, 61589 date/time input), so
	 * onActivityResult can tell each launched screen apart.
	 */
	private static final int REQUEST_DIAGNOSTICS_CODE   = 61586;
	private static final int REQUEST_WAIT_SCREEN        = REQUEST_DIAGNOSTICS_CODE - 2;
	private static final int REQUEST_ID_HOS_TEST        = REQUEST_DIAGNOSTICS_CODE + 2;
	private static final int REQUEST_INPUT_DATETIME_TEST = REQUEST_DIAGNOSTICS_CODE + 3;
	
	private static final int REQUEST_DEBUG_FEATURES 	= REQUEST_DIAGNOSTICS_CODE+1;
	
	/**
	 * Result returned by the Exit item. It differs from RESULT_OK (-1) and RESULT_CANCELED (0), so
	 * a parent that receives it knows to close itself too and pass it on.
	 */
	private static final int RESULT_CLOSE = 61841;
	
	/**
	 * Shared events log taken from TPMGlobals in onCreate. The app-state, duty-status and HOS-test
	 * pages read it, and the delete-last-event tweak changes it.
	 */
	private EventsLog m_mevLog = null;

	/**
	 * Intent extra holding the code a child instance should run. When it is absent, getIntExtra
	 * yields 0, which matches no branch in onCreate, so the main menu is built.
	 */
	public static final String DIAGNOSTICS_CODE = "DIAGNOSTICS_CODE";
	/**
	 * Intent extra holding the code's argument. Its type depends on the code: int for sizes,
	 * store, server and test numbers, boolean for AP clearing, and String for sounds and the
	 * disk-log header.
	 */
	public static final String DIAGNOSTICS_DATA = "DIAGNOSTICS_DATA";
	public static final String DIAGNOSTICS_PARAM_VALUE = "DIAGNOSTICS_PARAM_VALUE";
	
	/**
	 * Menu sets chosen by m_mode in initData: information, tests and tweaks.
	 */
	public static final int MODE_INFO = 0; 
	public static final int MODE_TEST = 1; 
	public static final int MODE_TWEAK = 2; 
	
	/**
	 * Code 0 ends the whole diagnostics stack with RESULT_CLOSE.
	 */
	private static final int MNU_OPT_EXIT = 0; 
	/**
	 * Negative code used by the mode line, so clicking it or typing -1 toggles multi-line display
	 * instead of opening a page.
	 */
	private static final int MNU_OPT_MULTILINE = -1; 
	/**
	 * Code given to every plain output line. executeByItem ignores it and executeSelectedCommand
	 * refuses it, so tapping text in a menu does nothing.
	 */
	private static final int MNU_LABEL = 9999; 
	
	/**
	 * Information codes 1-12 listed in MODE_INFO. The number shown in front of each menu label is
	 * also the value to type to run it.
	 */
	private static final int MNU_USR_APP_SETTINGS = 1; 
	private static final int MNU_USR_MODULES = 2; 
	private static final int MNU_USR_APP_STATE = 3; 
	private static final int MNU_USR_RESOURCES_STATE = 4; 
	private static final int MNU_USR_SYSLOG = 5; 
	private static final int MNU_USR_SEND_PING = 6; 
	private static final int MNU_USR_LAST_HTTP_RESULTS = 7; 
	private static final int MNU_USR_LAST_AVL = 8; 
	private static final int MNU_USR_SHOW_FLEET = 9; 
	private static final int MNU_USR_BT_DISCOVERY = 10; 
	private static final int MNU_USR_BT_DISCOVERY_SIMPLE = 11; 
	private static final int MNU_USR_SYSTEM_STATE = 12; 
	
	/**
	 * Event and HOS listings. The not-sent and sent pair reach showStoreEvents with store number 1
	 * or 2 as DIAGNOSTICS_DATA.
	 */
	private static final int MNU_USR_EVENTS_ALL = 20; 
	private static final int MNU_USR_EVENTS_NOT_SENT = 21; 
	private static final int MNU_USR_EVENTS_SENT = 22; 
	private static final int MNU_USR_DUTY_STATUS_HISTORY = 23; 
	private static final int MNU_USR_HOS_RESULTS = 24; 
	private static final int MNU_USR_TRIP_SCHEDULE = 25; 
	private static final int MNU_TRIP_SCHEDULE_DIAG = 26; 
	private static final int MNU_USR_SYSLOG_SEND = 32; 
	private static final int MNU_USR_CLEAR_SYSLOG = 33; 
	private static final int MNU_USR_DEBUG_ON_OFF = 34; 
	private static final int MNU_USR_LIST_RECORDSTORES = 35; 
	
	/**
	 * Memory, time, keyboard and screen pages, also in the MODE_INFO list apart from the
	 * garbage-collector code.
	 */
	private static final int MNU_USR_GARBAGE_COLLECTOR = 40; 
	private static final int MNU_USR_GMT_DETAILS = 41; 
	private static final int MNU_USR_KEYBOARD = 42; 
	private static final int MNU_USR_GEOMETRY = 43; 
	private static final int MNU_USR_TEST_MEMORY = 44; 
	
	/**
	 * Trips server tests. testTripsRequest hands the server index to HttpSettings.setSendUrlIndex.
	 */
	private static final int MNU_TEST_TRIPS_SERVER1 = 71; 
	private static final int MNU_TEST_TRIPS_SERVER2 = 72; 
	
	/**
	 * Per-module configuration pages listed by initModuleData. setOneModuleData maps each one to a
	 * Config section.
	 */
	private static final int MNU_MOD_ALL = 80; 
	private static final int MNU_MOD_SHELL = 81; 
	private static final int MNU_MOD_REALTIME = 82; 
	private static final int MNU_MOD_AP = 83; 
	private static final int MNU_MOD_KEYPAD = 84; 
	private static final int MNU_MOD_HOS = 85; 
	private static final int MNU_MOD_HOS_RULES = 86; 
	private static final int MNU_MOD_REMARKS = 87; 
	private static final int MNU_MOD_SMS = 88; 
	private static final int MNU_MOD_TRIPS = 89; 
	
	/**
	 * Record-store dump codes. onCreate maps each to a fixed storage name for
	 * dumpRecordstoreResult. No menu lists them, so they run only when typed.
	 */
	private static final int MNU_DUMP_RECORDSTORE_SFN_TOSEND	= 202;
	private static final int MNU_DUMP_RECORDSTORE_EVENTS_STORAGE = 203;
	private static final int MNU_DUMP_RECORDSTORE_FLEET 		= 204;
	private static final int MNU_DUMP_RECORDSTORE_LOGIN_FILE 	= 205;
	private static final int MNU_DUMP_RECORDSTORE_LOGOUT_FILE 	= 214;
	private static final int MNU_DUMP_RECORDSTORE_SHARED_AVL 	= 206;
	private static final int MNU_DUMP_RECORDSTORE_POSTDATA 		= 207;
	private static final int MNU_DUMP_RECORDSTORE_SHELL_STATE 	= 208;
	private static final int MNU_DUMP_RECORDSTORE_SMS 			= 209;
	private static final int MNU_DUMP_RECORDSTORE_TRIP_CONFIG 	= 210;
	private static final int MNU_DUMP_RECORDSTORE_TRIP_STOPS 	= 211;
	private static final int MNU_DUMP_RECORDSTORE_SHELL_CONFIG 	= 212;
	private static final int MNU_DUMP_RECORDSTORE_STARTUP 		= 213;
	private static final int MNU_DUMP_RECORDSTORE_HOS_STATE 	= 201;
	
	/**
	 * Disk SysLog codes. No menu lists them, so only typed commands reach them.
	 */
	private static final int MNU_DISKSYSLOG_SHOW = 30; 
	private static final int MNU_DISKSYSLOG_DEL = 31; 
	
	/**
	 * Tweak codes listed in MODE_TWEAK; most change global settings or stored data rather than
	 * only reading them.
	 */
	private static final int MNU_TWEAK_SEND_PENDING_EVENTS = 301; 
	private static final int MNU_TWEAK_TOGGLE_SEND_TO_DEBUG_URL = 302;
	private static final int MNU_TWEAK_REAL_TIME_MODULE = 303; 
	private static final int MNU_TWEAK_DELETE_LAST_EVENT = 304; 
	private static final int MNU_TWEAK_NEXT_HTTP = 310;
	private static final int MNU_TWEAK_NEXT_UDP = 311;
	
	/**
	 * Server request tests. They call HttpTPMSend directly on the screen's thread and print the
	 * returned data and the HTTP results.
	 */
	private static final int MNU_TEST_REQUEST_NAME = 641;
	private static final int MNU_TEST_REQUEST_COMPANY = 642;
	private static final int MNU_TEST_REQUEST_LOG = 643;
	private static final int MNU_TEST_REQUEST_MODULES = 644;
	private static final int MNU_TEST_REQUEST_GEO_TAG = 645;
	private static final int MNU_TEST_REQUEST_FLEET = 647;
	private static final int MNU_TEST_REQUEST_SMS = 648;
	
	/**
	 * Big-file codes. executeByItem sends the byte count (100000, 300000 or 500000) as
	 * DIAGNOSTICS_DATA.
	 */
	private static final int MNU_MAKE_BIG_FILE_100 = 305; 
	private static final int MNU_MAKE_BIG_FILE_300 = 306; 
	private static final int MNU_MAKE_BIG_FILE_500 = 307; 
	private static final int MNU_TOGGLE_ROAMING = 308; 
	private static final int MNU_TOGGLE_NETWORK_AVAILABILITY = 309; 
	private static final int MNU_ADD_100_SYSLOGS = 64; 
	private static final int MNU_TEMP_TEST = 912; 
	
	/**
	 * Console-style helpers reachable only by typing their code.
	 */
	private static final int MNU_SHOW_PHONE_ATTRIBUTES = 62; 
	private static final int MNU_SYSLOG_2_TEXTBOX = 63; 
	
	/**
	 * Test codes listed in MODE_TEST or run by typing the number.
	 */
	private static final int MNU_TEST_DATE_TIME = 602; 
	private static final int MNU_TEST_HTTP_PING = 640; 
	private static final int MNU_TEST_HOS = 600; 
	private static final int MNU_TEST_WAIT = 601; 
	private static final int MNU_TEST_DATA_XFER = 604; 
	private static final int MNU_TEST_AVL_DEBUG_DOWNLOAD = 605; 
	private static final int MNU_TOGGLE_TIME_CORRECTION = 918;
	private static final int MNU_TOGGLE_MONOTONIC_TIME = 919;
	
	/**
	 * Codes for the static AVLData simulation flags. MNU_SHOW_SIMUL_STATE lists them as a
	 * clickable menu that flips one flag per click.
	 */
	private static final int MNU_SHOW_SIMUL_STATE = 320;
	private static final int MNU_TOGGLE_SIMUL_GPS_LOC = 321;
	private static final int MNU_TOGGLE_SIMUL_GPS_SPEED = 322;
	private static final int MNU_TOGGLE_SIMUL_ECM_SPEED = 323;
	private static final int MNU_TOGGLE_SIMUL_ECM_ODOM = 324;
	
	/**
	 * Store, Bluetooth and AVL readers listed in MODE_TWEAK.
	 */
	private static final int MNU_SHOW_LAST_SAVED_DATE = 401;
	private static final int MNU_SHOW_FLEET_FROM_STORE = 402;
	private static final int MNU_PERFORM_DISCOVERY = 403;
	private static final int MNU_DOWNLOAD_AVL_BURST = 404;
	
	/**
	 * The chop codes pass 10000 or 50000 as the temporary maximum chunk size for chopAPFiles.
	 */
	private static final int MNU_LIST_ALL_AP_FILES = 490;
	private static final int MNU_TWEAK_CHOP_10_KB = 492;
	private static final int MNU_TWEAK_CHOP_50_KB = 493;
	private static final int MNU_TWEAK_CLEAR_AP_STORES_ALL = 496;
	private static final int MNU_TWEAK_CLEAR_AP_STORES_RT = 497;
	
	private static final int MNU_TWEAK_CLEAR_HOS_STORES = 499;
	
	/**
	 * Mode switches. initData lists none of them, so they are reached by typing 987, 988 or 989.
	 */
	private static final int MNU_SETMODE_MODE_INFO = 987;
	private static final int MNU_SETMODE_MODE_TWEAK = 988;
	private static final int MNU_SETMODE_MODE_TEST = 989;

	/**
	 * UDP tests. Each passes test number 1-4 to testUDPUpdate, which picks one fixed target per
	 * number.
	 */
	private static final int MNU_UDP_UPDATE_TEST1 = 921;
	private static final int MNU_UDP_UPDATE_TEST2 = 922;
	private static final int MNU_UDP_UPDATE_TEST3 = 923;
	private static final int MNU_UDP_UPDATE_TEST4 = 924;
	
	/**
	 * Sound tests. showResult packs "<sound number>|<label>" as DIAGNOSTICS_DATA; the sound
	 * numbers 0-8 follow the order of these codes.
	 */
	private static final int MNU_PLAYSOUND_VIOLATION 	= 250;
	private static final int MNU_PLAYSOUND_DUTY_STATUS 	= 251;
	private static final int MNU_PLAYSOUND_NEW_SMS 		= 252;
	private static final int MNU_PLAYSOUND_NEW_TRIP 	= 253;
	private static final int MNU_PLAYSOUND_MANUAL_MODE_ON = 254;
	private static final int MNU_PLAYSOUND_MANUAL_MODE_OFF = 255;
	private static final int MNU_PLAYSOUND_WARNING 		= 256;
	private static final int MNU_PLAYSOUND_DRIVE_NO_LOGIN = 257;
	private static final int MNU_PLAYSOUND_DRIVE_NO_INSP = 258;
	
	private static final int MNU_TEST_SYSTEM_ERR_OUT = 913;
	
	/**
	 * Flips the global force-restart flag through toggleForceRestart.
	 */
	private static final int MNU_TEST_FORCE_RESTART = 917;
	
	/**
	 * Date/time input tests. They pass input type 1, 2 or 3 to DatetimeInputActivity.
	 */
	private static final int MNU_TEST_INPUT_DATE = 914;
	private static final int MNU_TEST_INPUT_TIME = 915;
	private static final int MNU_TEST_INPUT_DATETIME = 916;
	
	/**
	 * Runs testAdHoc's array and AVL-burst memory measurements.
	 */
	private static final int MNU_TEST_ADHOC = 699;	
	
	/**
	 * Views of the wait layout. They are bound only after setWaitScreen has replaced the
	 * diagnostics layout.
	 */
	private TextView m_waitMsg;
	private TextView m_waitTitle;
	private AnimationDrawable m_waitAnim;
	private ImageView m_waitImg;
	
	/**
	 * Set by addMenuLine. After onCreate's dispatch it decides between setUp (clickable menu) and
	 * setListUp (read-only output).
	 */
	private boolean m_subMenu;
	/**
	 * When true, alert adds each string as one long item: empty strings are skipped and "-" or "="
	 * are not turned into separators. The flag is not passed in intents, so each new instance
	 * starts in single-line mode.
	 */
	private boolean m_multiLine;

	/**
	 * Set for a recognized module page, so Back reopens the module menu instead of just closing
	 * this page.
	 */
	private boolean m_backToUsrModules = false; 
	
	/**
	 * True only on the screen built by initData. A screen without it closes after running a click
	 * or typed command, and closes on the Menu key.
	 */
	private boolean m_isMainMenu = false; 
	/**
	 * Checked together with m_isMainMenu. While it is false, a non-main screen finishes after
	 * running a click or typed command.
	 */
	private boolean m_hasFeedback = false; 
	
	/**
	 * Backing list shown by m_listItemAdapter. Every output helper ends in appendItem adding to
	 * it.
	 */
	private List<OptionListItem> m_diagnosticsList;
	private OptionListAdapter m_listItemAdapter;	
	
	/**
	 * Views of the diagnostics layout: the output list, the command row, its text input and the
	 * execute button.
	 */
	private ListView m_diagnosticsListView;
	private LinearLayout m_diagnosticsCmd;
	private ClearTextInputView m_diagnosticsInput;
	private Button m_executeButton;
	
	/**
	 * Current main-menu mode. initialize sets it to MODE_INFO, and it lives only in this instance.
	 */
	private int m_mode;
	
	/**
	 * Field separator for packed DIAGNOSTICS_DATA strings and for the clearStores report that
	 * tweakClearStores splits.
	 */
	private static final char m_divider = '|';
	
	/**
	 * Fallback Bluetooth address that downloadAVLBurst uses when no RT is linked.
	 */
	private static final String m_RTbdAddress ="00A096152E4D";
	
	@TargetApi(9)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagnostics);
		
		// Resets the mode and submenu flag before any dispatch method below can call addMenuLine.
		initialize();
		
		m_diagnosticsListView = (ListView) findViewById(R.id.diagnostics_list);
		
		// The overscroll header and footer setters exist from API 9 on, which matches the
		// TargetApi annotation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			m_diagnosticsListView.setOverscrollHeader(null);
			m_diagnosticsListView.setOverscrollFooter(null);
		}

		m_diagnosticsCmd = (LinearLayout) findViewById(R.id.diagnostics_cmd);
		m_diagnosticsInput = (ClearTextInputView) m_diagnosticsCmd.findViewById(R.id.clear_input_layout);
		// Typed commands are limited to 20 characters.
		m_diagnosticsInput.setMaxLength(20);
		m_diagnosticsInput.setTextChangedListener(new iTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence s) {
				// The execute button is usable only while the input holds text, so
				// executeSelectedCommand never sees an empty field from a click.
				m_executeButton.setEnabled(!TextUtils.isEmpty(s));				
			}
		});

		m_executeButton = (Button) findViewById(R.id.diagnostics_cmd_execute);
		m_executeButton.setEnabled(false);
		m_executeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				executeSelectedCommand();				
			}

		});
		
		m_diagnosticsListView.setVisibility(LinearLayout.VISIBLE);
		
		// Must be read before dispatch, because several pages below use m_mevLog while they fill
		// the list.
		m_mevLog = TPMGlobals.getEventsLog();
		
		// The list must exist before dispatch, because every set and Result method below appends
		// to it.
		m_diagnosticsList = new ArrayList<OptionListItem>();
		
		Intent intent = getIntent();
		// Dispatch on the code this instance was launched with. Each branch fills the list once;
		// an unknown or absent code falls through to the main menu.
		int diagnosticsCode = intent.getIntExtra(DIAGNOSTICS_CODE, 0);
		if (diagnosticsCode == MNU_USR_APP_SETTINGS) {
			setSettringsData();
		} else if (diagnosticsCode == MNU_USR_MODULES) {
			initModuleData();
		} else if (diagnosticsCode == MNU_USR_APP_STATE) {
			setAppStatusData();
		} else if (diagnosticsCode == MNU_USR_RESOURCES_STATE) {
			setResourceStateData();
		} else if (diagnosticsCode == MNU_USR_SYSLOG) {
			setSysLogData();
		} else if (diagnosticsCode == MNU_USR_SEND_PING) {
			setPingData();
		} else if (diagnosticsCode == MNU_USR_LAST_HTTP_RESULTS) {
			setHttpResultData();
		} else if (diagnosticsCode == MNU_USR_CLEAR_SYSLOG) {
			setClearSyslogData();
		} else if (diagnosticsCode == MNU_USR_DEBUG_ON_OFF) {
			setDebugOnOff();
		} else if (diagnosticsCode == MNU_USR_KEYBOARD) {
			showKeyboardScreen();
		} else if (diagnosticsCode == MNU_USR_LAST_AVL) {
			setLastAVL();
		} else if (diagnosticsCode == MNU_USR_TRIP_SCHEDULE) {
			setTripSchedule();
		} else if (diagnosticsCode == MNU_USR_SHOW_FLEET) {
			setFleetInMemory();
		} else if (diagnosticsCode == MNU_USR_TEST_MEMORY) {
			setHeapMemoryData();
		} else if (diagnosticsCode == MNU_USR_GEOMETRY) {
			setScreenGeometryData();
		} else if (diagnosticsCode == MNU_USR_GMT_DETAILS) {
			setGMTDetailsData();
		} else if (diagnosticsCode == MNU_USR_LIST_RECORDSTORES) {
			setListRecordStoresData();
		} else if (diagnosticsCode == MNU_USR_SYSLOG_SEND) {
			setSendSysLogData();
		} else if (diagnosticsCode == MNU_USR_HOS_RESULTS) {
			setHOSResultsData();
		} else if (diagnosticsCode == MNU_USR_DUTY_STATUS_HISTORY) {
			setDutyStatusData();
		} else if (diagnosticsCode == MNU_USR_SYSTEM_STATE) {
			setSystemStateData();
		} else if (diagnosticsCode == MNU_MOD_ALL) {
			setOneModuleData(MNU_MOD_ALL);
		} else if (diagnosticsCode == MNU_MOD_SHELL) {
			setOneModuleData(MNU_MOD_SHELL);
		} else if (diagnosticsCode == MNU_MOD_REALTIME) {
			setOneModuleData(MNU_MOD_REALTIME);
		} else if (diagnosticsCode == MNU_MOD_AP) {
			setOneModuleData(MNU_MOD_AP);
		} else if (diagnosticsCode == MNU_MOD_KEYPAD) {
			setOneModuleData(MNU_MOD_KEYPAD);
		} else if (diagnosticsCode == MNU_MOD_HOS) {
			setOneModuleData(MNU_MOD_HOS);
		} else if (diagnosticsCode == MNU_MOD_HOS_RULES) {
			setOneModuleData(MNU_MOD_HOS_RULES);
		} else if (diagnosticsCode == MNU_MOD_REMARKS) {
			setOneModuleData(MNU_MOD_REMARKS);
		} else if (diagnosticsCode == MNU_MOD_SMS) {
			setOneModuleData(MNU_MOD_SMS);
		} else if (diagnosticsCode == MNU_MOD_TRIPS) {
			setOneModuleData(MNU_MOD_TRIPS);
		} else if (diagnosticsCode == MNU_DUMP_RECORDSTORE_HOS_STATE) {
			dumpRecordstoreResult("DriverSessionState");
		} else if (diagnosticsCode == MNU_DUMP_RECORDSTORE_SFN_TOSEND) {
			dumpRecordstoreResult("HOSToSend");
		} else if (diagnosticsCode == MNU_DUMP_RECORDSTORE_EVENTS_STORAGE) {
			dumpRecordstoreResult("HOSSent");
		} else if (diagnosticsCode == MNU_DUMP_RECORDSTORE_FLEET) {
			dumpRecordstoreResult("Fleet");
		} else if (diagnosticsCode == MNU_DUMP_RECORDSTORE_LOGIN_FILE) {
			dumpRecordstoreResult("tpMobile.login");
		} else if (diagnosticsCode == MNU_DUMP_RECORDSTORE_SHARED_AVL) {
			dumpRecordstoreResult("RTPublic");
		} else if (diagnosticsCode == MNU_DUMP_RECORDSTORE_POSTDATA) {
			dumpRecordstoreResult("RTRealTime");
		} else if (diagnosticsCode == MNU_DUMP_RECORDSTORE_SHELL_STATE) {
			dumpRecordstoreResult("ShellState");
		} else if (diagnosticsCode == MNU_DUMP_RECORDSTORE_SMS) {
			dumpRecordstoreResult("ShortMessages");
		} else if (diagnosticsCode == MNU_DUMP_RECORDSTORE_TRIP_CONFIG) {
			dumpRecordstoreResult("TripConfig");
		} else if (diagnosticsCode == MNU_DUMP_RECORDSTORE_TRIP_STOPS) {
			dumpRecordstoreResult("TripStops");
		} else if (diagnosticsCode == MNU_DUMP_RECORDSTORE_SHELL_CONFIG) {
			dumpRecordstoreResult("ShellConfig");
		} else if (diagnosticsCode == MNU_DUMP_RECORDSTORE_STARTUP) {
			dumpRecordstoreResult("app.startup");
		} else if (diagnosticsCode == MNU_DUMP_RECORDSTORE_LOGOUT_FILE) {
			dumpRecordstoreResult("tpMobile.logout");
		} else if (diagnosticsCode == MNU_DISKSYSLOG_SHOW) {
			showDiskSysLogResult();
		} else if (diagnosticsCode == MNU_TWEAK_SEND_PENDING_EVENTS) {
			tweakSendPendingEventsResult();
		} else if (diagnosticsCode == MNU_TWEAK_TOGGLE_SEND_TO_DEBUG_URL) {
			tweakToggleSendToDebugUrl();
		} else if (diagnosticsCode == MNU_TWEAK_REAL_TIME_MODULE) {
			tweakToggleRealTimeModule();
		} else if (diagnosticsCode == MNU_TWEAK_DELETE_LAST_EVENT) {
			tweakDeleteLastEvent();
		} else if (diagnosticsCode == MNU_TRIP_SCHEDULE_DIAG) {
			diagTripScheduleResult();
		} else if (diagnosticsCode == MNU_USR_GARBAGE_COLLECTOR) {
			runGarbageCollectorResult();
		} else if (diagnosticsCode == MNU_SHOW_PHONE_ATTRIBUTES) {
			showPhoneAttributesResult();
		} else if (diagnosticsCode == MNU_TEST_TRIPS_SERVER1 || diagnosticsCode == MNU_TEST_TRIPS_SERVER2) {
			// Both trips codes read the server index from DIAGNOSTICS_DATA. It defaults to -1 when
			// absent.
			testTripsRequest(getIntent().getIntExtra(DIAGNOSTICS_DATA, -1));
		} else if (diagnosticsCode == MNU_MAKE_BIG_FILE_100 || diagnosticsCode == MNU_MAKE_BIG_FILE_300 || diagnosticsCode == MNU_MAKE_BIG_FILE_500) {
			// The byte count comes from DIAGNOSTICS_DATA. It defaults to 0 when absent.
			makeBigBigFile(getIntent().getIntExtra(DIAGNOSTICS_DATA, 0));
		} else if (diagnosticsCode == MNU_TOGGLE_ROAMING) {
			toggleRoaming();
		} else if (diagnosticsCode == MNU_TOGGLE_NETWORK_AVAILABILITY) {
			toggleNetworkAvailability();
		} else if (diagnosticsCode == MNU_TEST_DATE_TIME) {
			testDateTime();
		} else if (diagnosticsCode == MNU_TEST_FORCE_RESTART) {
			toggleForceRestart();
		} else if (diagnosticsCode == MNU_TWEAK_NEXT_HTTP) {
			nextHttpUrl();
		} else if (diagnosticsCode == MNU_TWEAK_NEXT_UDP) {
			nextUdpUrl();
		} else if (diagnosticsCode == MNU_TOGGLE_TIME_CORRECTION) {
			toggleTimeCorrection();
		} else if (diagnosticsCode == MNU_TOGGLE_MONOTONIC_TIME) {
			toggleMonotonicRtcTime();
		} else if (diagnosticsCode == MNU_SHOW_SIMUL_STATE) {
			showAVLSimulState();
		} else if (diagnosticsCode == MNU_TOGGLE_SIMUL_GPS_LOC) {
			toggleAVLSimulGPSLoc();
		} else if (diagnosticsCode == MNU_TOGGLE_SIMUL_GPS_SPEED) {
			toggleAVLSimulGPSSpeed();
		} else if (diagnosticsCode == MNU_TOGGLE_SIMUL_ECM_SPEED) {
			toggleAVLSimulECMSpeed();
		} else if (diagnosticsCode == MNU_TOGGLE_SIMUL_ECM_ODOM) {
			toggleAVLSimulECMOdom();
		} else if (diagnosticsCode == MNU_SHOW_LAST_SAVED_DATE) {
			showLastSavedState();
		} else if (diagnosticsCode == MNU_SHOW_FLEET_FROM_STORE) {
			showFleetFromStore();
		} else if (diagnosticsCode == MNU_TEST_REQUEST_NAME) {
			testRequestName();
		} else if (diagnosticsCode == MNU_TEST_REQUEST_COMPANY) {
			testRequestCompany();
		} else if (diagnosticsCode == MNU_TEST_REQUEST_LOG) {
			testRequestLog();
		} else if (diagnosticsCode == MNU_TEST_REQUEST_MODULES) {
			testRequestModules();
		} else if (diagnosticsCode == MNU_TEST_REQUEST_GEO_TAG) {
			testRequestGeoTag();
		} else if (diagnosticsCode == MNU_TEST_REQUEST_SMS) {
			testRequestSMS();
		} else if (diagnosticsCode == MNU_PERFORM_DISCOVERY || diagnosticsCode == MNU_USR_BT_DISCOVERY) {
			performDiscovery();
		} else if (diagnosticsCode == MNU_USR_BT_DISCOVERY_SIMPLE) {
			performDiscoverySimple();
		} else if (diagnosticsCode == MNU_DOWNLOAD_AVL_BURST) {
			downloadAVLBurst();
		} else if (diagnosticsCode == MNU_LIST_ALL_AP_FILES) {
			listAPFiles();
		} else if (diagnosticsCode == MNU_TEST_REQUEST_FLEET) {
			testRequestFleet();
		} else if (diagnosticsCode == MNU_TEST_HOS) {
			testHOS();
		} else if (diagnosticsCode == MNU_TEST_WAIT) {
			testWait();
		} else if (diagnosticsCode == MNU_TEST_ADHOC) {
			testAdHoc();
		} else if (diagnosticsCode == MNU_TEST_HTTP_PING) {
			testHttpPing();	
		} else if (diagnosticsCode == MNU_TEST_DATA_XFER) {
			testAPDataDownload();	
		} else if (diagnosticsCode == MNU_TEST_AVL_DEBUG_DOWNLOAD) {
			testDebugAVLDownload();	
		} else if (diagnosticsCode == MNU_TWEAK_CHOP_10_KB || diagnosticsCode == MNU_TWEAK_CHOP_50_KB) {
			chopAPFiles(getIntent().getIntExtra(DIAGNOSTICS_DATA, 0));
		} else if (diagnosticsCode == MNU_TEMP_TEST) {
			tempTest();	
		} else if (diagnosticsCode == MNU_UDP_UPDATE_TEST1
				|| diagnosticsCode == MNU_UDP_UPDATE_TEST2
				|| diagnosticsCode == MNU_UDP_UPDATE_TEST3
				|| diagnosticsCode == MNU_UDP_UPDATE_TEST4) {
			testUDPUpdate(getIntent().getIntExtra(DIAGNOSTICS_DATA, 0));	
		} else if (diagnosticsCode == MNU_TWEAK_CLEAR_AP_STORES_ALL
				|| diagnosticsCode == MNU_TWEAK_CLEAR_AP_STORES_RT) {
			clearAPFiles(getIntent().getBooleanExtra(DIAGNOSTICS_DATA, false));	
		} else if (diagnosticsCode == MNU_USR_EVENTS_ALL) {
			showMemoryHOSLog();
		} else if (diagnosticsCode == MNU_USR_EVENTS_NOT_SENT
				|| diagnosticsCode == MNU_USR_EVENTS_SENT) {
			// The store number defaults to MNU_USR_EVENTS_NOT_SENT (21) when missing.
			// showStoreEvents treats anything other than 1 as the sent store.
			showStoreEvents(getIntent().getIntExtra(DIAGNOSTICS_DATA, MNU_USR_EVENTS_NOT_SENT), false);
		} else if (diagnosticsCode == MNU_TEST_INPUT_DATE
				|| diagnosticsCode == MNU_TEST_INPUT_TIME
				|| diagnosticsCode == MNU_TEST_INPUT_DATETIME) {
			testInputDateTime(getIntent().getIntExtra(DIAGNOSTICS_DATA, 0));	
		} else if (diagnosticsCode == MNU_TWEAK_CLEAR_HOS_STORES) {
			tweakClearStores();
		} else if (diagnosticsCode == MNU_PLAYSOUND_VIOLATION
				|| diagnosticsCode == MNU_PLAYSOUND_DUTY_STATUS
				|| diagnosticsCode == MNU_PLAYSOUND_NEW_SMS
				|| diagnosticsCode == MNU_PLAYSOUND_NEW_TRIP
				|| diagnosticsCode == MNU_PLAYSOUND_MANUAL_MODE_ON
				|| diagnosticsCode == MNU_PLAYSOUND_MANUAL_MODE_OFF
				|| diagnosticsCode == MNU_PLAYSOUND_WARNING
				|| diagnosticsCode == MNU_PLAYSOUND_DRIVE_NO_LOGIN
				|| diagnosticsCode == MNU_PLAYSOUND_DRIVE_NO_INSP
			) {
			// The sound data is packed by showResult(int,int,String). For example, "2|New SMS"
			// splits into sound 2 and the label "New SMS". A string without a second field plays
			// nothing.
			String strData = getIntent().getStringExtra(DIAGNOSTICS_DATA);
			if(!TextUtils.isEmpty(strData) && StrUtils.split(strData, m_divider).length >1) {
				int nData = Integer.parseInt(StrUtils.split(strData,m_divider)[0]);
				String strName = StrUtils.split(strData,m_divider)[1];
				playSound(nData, strName);
			}
		} else if (diagnosticsCode == MNU_ADD_100_SYSLOGS) {
			add100SysLogs();
		} else {
			initData();	
		}
		
		// A page that added any addMenuLine item becomes a clickable menu; plain output pages open
		// details instead.
		if (m_subMenu) {
			setUp();
		} else {
			setListUp();
		}
		
		View gradient_overlay = findViewById(R.id.gradient_overlay);
		// Dithering the overlay background, when the layout has one, smooths the gradient.
		if (gradient_overlay != null) {
			gradient_overlay.getBackground().setDither(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears any command typed before a child page was opened.
		m_diagnosticsInput.setText("");
	}
	
	// interface
	@Override
	public int onFeedback(int reqType, String reqCode, boolean ok, Object result) {
		if (reqCode.equals("com.BRADALOR.tpMobile.Worker.discovertruck")) {
			postProcessDiscovery(ok, result);
		} else if (reqCode.equals(DiscoverTruckWorkerSimple.COM_DISCOVER_TRUCK)) {
			postProcessDiscoverySimple(ok, result);
		} else if (reqCode.equals("COM_TRIP_SCHEDULE")) {
			postProcessRetrieveTripSchedule(ok, result);
		} else if (reqCode.equals("burstwrkr_AVL_burst")) {
			postProcessReadAVLBurstWorker(ok, result);
		} else {
			appendItem(0, reqCode);
		}

		return 0;
	}	
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    switch(id) {
		    case DIALOG_DEBUG_FEATURE:
		    	builder.setTitle("Diagnostics").
		    		setMessage("Debug features unchanged")
		    		.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
		    		      @Override
		    			public void onClick(DialogInterface dialog, int which) {
		    		      }
		    		});

		    	break;
	    }
	    	    
	    builder.setCancelable(false);
	    dialog = builder.create();

	    return dialog;
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Debug-features list: an accepted result with data applies the checked flags; anything
		// else reports the features unchanged.
		if (requestCode == REQUEST_DEBUG_FEATURES) {
			if (resultCode == RESULT_OK && data != null) {
				OptionListConfig config = (OptionListConfig) data.getParcelableExtra("com.BRADALOR.tpMobile.Common.Forms.config");
				postProcessDebugFeatures(config, true);
			} else {
				postProcessDebugFeatures(null, false);
			}
		} else if (requestCode == REQUEST_ID_HOS_TEST) {
			// HOS test: cancelling the text input closes this page instead of showing an empty
			// result.
			if (resultCode == RESULT_OK) {
				String input = data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput");
				postProcessHOSTest(input);
				} else {
					finish();
				}
		} else if (requestCode == REQUEST_INPUT_DATETIME_TEST) {
			// Date/time input: a result without data closes this page; otherwise the chosen value
			// is printed.
			if (data != null) {
				String s = data.getStringExtra("PARAM_DATETIME_VALUE");
				postProcessInputDateTimeTest(s);
			} else {
				finish();
			}
		} else if(requestCode == REQUEST_DIAGNOSTICS_CODE) {
			// A child that exited with RESULT_CLOSE makes this instance return the same code and
			// finish, so Exit unwinds every stacked diagnostics page back to the original caller.
			if (resultCode == RESULT_CLOSE) {
				setResult(resultCode);
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean hasResult = false;
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			if (m_isMainMenu) {
				hasResult = super.onKeyDown(keyCode, event);
			} else {
				finish();
				hasResult = true;
			}
			
		} else if(keyCode == KeyEvent.KEYCODE_BACK) {
			if (m_backToUsrModules) {
				// Starts a new modules menu from this page, then this page finishes, so Back moves
				// from a module's settings to the module list.
				executeByItem(MNU_USR_MODULES);
				finish();
				hasResult = true;
			} else {
				hasResult = super.onKeyDown(keyCode, event);
			}
		} else {
			hasResult = super.onKeyDown(keyCode, event);
		}

		return hasResult;
	}		
	
	/**
	 * Sets the defaults that initData and the dispatch rely on: information mode, and no submenu
	 * until addMenuLine runs.
	 */
	private void initialize() {
		m_subMenu = false;
		m_mode = MODE_INFO;
	}	
	
	/**
	 * Rebuilds the main menu in place for the current mode and multi-line setting. It runs on
	 * creation, on mode changes and on multi-line toggles.
	 */
	private void initData() {
		m_isMainMenu = true;
		m_diagnosticsList.clear();

		// 0
		addMenuLine(MNU_OPT_EXIT, "Exit diagnostics");
		// The mode line uses code -1, so clicking it flips m_multiLine and rebuilds this list.
		addSingleLine(MNU_OPT_MULTILINE, "Mode: " + (m_multiLine ? "MULTILINE" : "SINGLE LINE"));
		
		switch (m_mode) {
			case MODE_INFO:
				addMenuLine(MNU_USR_APP_SETTINGS, "Application settings"); // 1
				addMenuLine(MNU_USR_MODULES, "Modules settings"); // 2
				addMenuLine(MNU_USR_APP_STATE, "Application state"); // 3
				addMenuLine(MNU_USR_RESOURCES_STATE, "Show resources state"); // 4
				addMenuLine(MNU_USR_SYSLOG, "System Log"); // 5
				addMenuLine(MNU_USR_SEND_PING, "PING the server"); // 6
				addMenuLine(MNU_USR_LAST_HTTP_RESULTS, "Last HTTP results"); // 7
				addMenuLine(MNU_USR_LAST_AVL, "Last AVL burst"); // 8
				addMenuLine(MNU_USR_SHOW_FLEET, "Company fleet"); // 9
				addMenuLine(MNU_USR_BT_DISCOVERY, "Bluetooth discovery"); // 10
				addMenuLine(MNU_USR_BT_DISCOVERY_SIMPLE, "Simple Bluetooth discovery"); // 11
				addMenuLine(MNU_USR_SYSTEM_STATE, "System State"); // 12
				addMenuLine(MNU_USR_EVENTS_ALL, "Full list of events");		// 20
				addMenuLine(MNU_USR_EVENTS_NOT_SENT, "List of not sent events");		// 21
				addMenuLine(MNU_USR_EVENTS_SENT, "List of sent events");		// 22
				addMenuLine(MNU_USR_DUTY_STATUS_HISTORY, "Duty status history"); // 23
				addMenuLine(MNU_USR_HOS_RESULTS, "HOS results"); // 24
				addMenuLine(MNU_USR_TRIP_SCHEDULE, "Trip schedule"); // 25
				addMenuLine(MNU_USR_SYSLOG_SEND, "Send SysLog to Harborline"); // 32
				addMenuLine(MNU_USR_CLEAR_SYSLOG, "Clear the SysLog"); // 33
				addMenuLine(MNU_USR_DEBUG_ON_OFF, "Debug features on/off"); // 34
				addMenuLine(MNU_USR_LIST_RECORDSTORES, "List Application files"); // 35
				addMenuLine(MNU_USR_GMT_DETAILS, "GMT details"); // 41
				addMenuLine(MNU_USR_KEYBOARD, "Keyboard test"); // 42
				addMenuLine(MNU_USR_GEOMETRY, "Screen geometry"); // 43
				addMenuLine(MNU_USR_TEST_MEMORY, "Test memory usage"); // 44
				break;
			case MODE_TEST:
				addMenuLine(MNU_TEST_HOS, "HOS at given time"); // 600
				addMenuLine(MNU_TEST_WAIT, "Wait screen"); // 601
				addMenuLine(MNU_TEST_DATE_TIME, "DTDateTime"); // 602
				addMenuLine(MNU_TEST_REQUEST_NAME, "REQ Dr. name"); // 641
				addMenuLine(MNU_TEST_REQUEST_COMPANY, "REQ Company"); // 642
				addMenuLine(MNU_TEST_REQUEST_LOG, "REQ Dr. Log"); // 643
				addMenuLine(MNU_TEST_REQUEST_MODULES, "REQ Moduless"); // 644
				addMenuLine(MNU_TEST_REQUEST_GEO_TAG, "REQ GeoTag"); // 645
				addMenuLine(MNU_TEST_REQUEST_FLEET, "REQ Fleet"); // 647
				break;
			case MODE_TWEAK:
				addMenuLine(MNU_TWEAK_SEND_PENDING_EVENTS, "Send all pending events"); // 301
				addMenuLine(MNU_TWEAK_TOGGLE_SEND_TO_DEBUG_URL, "Toggle send Url (IP/DNS/DBG)"); // 302
				addMenuLine(MNU_TWEAK_REAL_TIME_MODULE, "Toggle RealTime module"); // 303
				addMenuLine(MNU_TWEAK_DELETE_LAST_EVENT, "Delete last event"); // 304
				addMenuLine(MNU_MAKE_BIG_FILE_100, "Make big big file (100,000B)"); // 305
				addMenuLine(MNU_MAKE_BIG_FILE_300, "Make big big file (300,000B)"); // 306
				addMenuLine(MNU_MAKE_BIG_FILE_500, "Make big big file (500,000B)"); // 307
				addMenuLine(MNU_TWEAK_NEXT_HTTP, "Next HTTP"); // 310
				addMenuLine(MNU_TWEAK_NEXT_UDP, "Next UDP"); // 311
				addMenuLine(MNU_SHOW_LAST_SAVED_DATE, "Show last saved state"); // 401
				addMenuLine(MNU_SHOW_FLEET_FROM_STORE, "Show stored fleet"); // 402
				addMenuLine(MNU_PERFORM_DISCOVERY, "Perform Bluetooth discovery"); // 403
				addMenuLine(MNU_DOWNLOAD_AVL_BURST, "Read AVL burst"); // 404
				addMenuLine(MNU_TWEAK_CLEAR_HOS_STORES, "clear all not sent events(!!!)"); // 499
				break;
		}
		
		// The adapter is still null on the first build, because setUp creates it afterwards; later
		// rebuilds refresh the visible list.
		if (m_listItemAdapter != null) {
			m_listItemAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Adds a clickable entry labelled with its code, so 35 becomes "35-List Application files",
	 * and marks the page as a menu.
	 */
	private void addMenuLine(int code, String name) {
		m_subMenu = true;
		addSingleLine(code, code + "-" + name);
	}	
	
	private void addSingleLine(int code, String item) {
		appendItem(code, item);
	}	
	
	/**
	 * Drops empty strings, which is why blank spacer lines vanish in multi-line mode.
	 */
	private void addLongLine(int code, String item) {
		if (item.length() > 0) {
			appendItem(code, item);
		}
	}	

	/**
	 * Separators are text items with the inert label code, so tapping them in a menu does nothing.
	 */
	private void addSeparatorSingle() {
		addToList(MNU_LABEL, "-");
	}	

	private void addSeparatorDouble() {
		addToList(MNU_LABEL, "=");
	}	
		
	/**
	 * Highlights the value part of "name: value" text. For "Free: 2 MB", ": " starts at index 4,
	 * so the white span runs from 6 to the end at 10. Text without ": " gets no span.
	 */
	private void appendItem(int code, String item) {
		if (!TextUtils.isEmpty(item) && item.indexOf(": ") >= 0) {
			appendItem(code, item, item.indexOf(": ") + ": ".length(), item.length(), true);
		} else {
			appendItem(code, item, 0, 0, false);
		}
	}
	
	/**
	 * Null text is ignored. Otherwise the item keeps its code, so a click can dispatch it through
	 * executeByItem.
	 */
	private void appendItem(int itemId, String itemValue, int spanStart, int spanEnd, boolean isSpannable) {
		if (itemValue != null) {
			OptionListItem item = new OptionListItem(itemId, itemValue);
			item.setSpannable(isSpannable);
			if (item.isSpannable()) {
				item.setSpanColor(Color.WHITE);
				item.setSpanStart(spanStart);
				item.setSpanEnd(spanEnd);
			}

			m_diagnosticsList.add(item);
		}
	}
	
	private void addToList(int menuItemId, String txt) {
		appendItem(menuItemId, txt);
	} 	
	
	/**
	 * Wires the list as a menu. A click runs the item's code through executeByItem, and a non-main
	 * page then finishes, leaving any child it started on top.
	 */
	private void setUp() {
		m_listItemAdapter = new OptionListAdapter(DiagnosticsActivity.this, m_diagnosticsList);				
						
		m_diagnosticsListView.setAdapter(m_listItemAdapter);
	      
		m_diagnosticsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int menuItemId = m_diagnosticsList.get(position).getItemId();
				executeByItem(menuItemId);
				if(!m_isMainMenu && !m_hasFeedback) {
					finish();
				}
			}
		});
	}
	
	/**
	 * Wires the list as read-only output. A click opens ItemDetailActivity for the tapped line,
	 * which shows lines that are too long for single-line mode.
	 */
	private void setListUp() {
		m_listItemAdapter = new OptionListAdapter(DiagnosticsActivity.this, m_diagnosticsList);				
						
		m_diagnosticsListView.setAdapter(m_listItemAdapter);
		
		m_diagnosticsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showItemDetail(
						getString(R.string.selected_item_detail_title),
						m_diagnosticsList.get(position),
						getString(R.string.btn_back)
						);
			}
		});
	}
	
	// Wait screen
	private void setWaitScreen(String title, String message) {
		setContentView(R.layout.wait);

		m_waitImg = (ImageView) findViewById(R.id.wait_icon_img);
		m_waitImg.setBackgroundResource(R.anim.rotation);
		
		m_waitTitle = (TextView) findViewById(R.id.wait_title_txt);
		m_waitMsg = (TextView) findViewById(R.id.wait_msg_txt);
		
		m_waitAnim = (AnimationDrawable) m_waitImg.getBackground();
		m_waitAnim.start();
		
		setWaitTitle(title);
		setWaitMessage(message);
	}		
	
	public void setWaitTitle(String title) {
		m_waitTitle.setText(title);		
	}
	
	public void setWaitMessage(String message) {
		m_waitMsg.setText(message);		
	}	
	
	/**
	 * Opens the detail page, passing the title, the OptionListItem itself and the button caption
	 * as extras.
	 */
	private void showItemDetail(String title, OptionListItem item, String btnText) {
		// Custom activity
		Intent intent = new Intent(DiagnosticsActivity.this, ItemDetailActivity.class);
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.title", title);
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.item", item);
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.button", btnText);
		startActivity(intent);	
	}
	
// actions
	private void executeByItem(int nMenuItemId) {
		switch (nMenuItemId) {
			case MNU_OPT_EXIT:
				setResult(RESULT_CLOSE);
				finish();
				break;
			case MNU_OPT_MULTILINE:
				m_multiLine = !m_multiLine;
				initData();
				break;
			case MNU_USR_APP_SETTINGS:
				showSettings();
				break;
			case MNU_USR_MODULES:
				showModules();
				break;
			case MNU_USR_APP_STATE:
				showAppState();
				break;
			case MNU_USR_RESOURCES_STATE:
				showResourcesState();
				break;
			case MNU_USR_SYSLOG:
				showMemorySysLog();
				break;
		case MNU_USR_SEND_PING:
			sendPING();
			break;
		case MNU_USR_LAST_HTTP_RESULTS:
			showLastHttpResults();
			break;
		case MNU_USR_CLEAR_SYSLOG:
			clearSysLog();
			break;
		case MNU_USR_DEBUG_ON_OFF:
		case MNU_USR_KEYBOARD:
			showResult(nMenuItemId);
			break;
		case MNU_USR_LAST_AVL:
			showLastAVL();
			break;
		case MNU_USR_SHOW_FLEET:
			showFleetInMemory();
			break;
		case MNU_USR_TRIP_SCHEDULE:
			showTripSchedule();
			break;
		case MNU_TRIP_SCHEDULE_DIAG:
			diagTripSchedule();
			break;
		case MNU_USR_GMT_DETAILS:
			showGMTDetails();
			break;
		case MNU_USR_BT_DISCOVERY:
		case MNU_USR_BT_DISCOVERY_SIMPLE:
			showResult(nMenuItemId);
			break;
		case MNU_USR_TEST_MEMORY:
			testHeapMemory();
			break;
		case MNU_USR_GEOMETRY:
			showScreenGeometry();
			break;
		case MNU_USR_LIST_RECORDSTORES:
			listRecordStores();
			break;
		case MNU_USR_SYSLOG_SEND:
			sendSysLog();
			break;
		case MNU_USR_HOS_RESULTS:
			showHOSResults();
			break;
		case MNU_USR_DUTY_STATUS_HISTORY:
			showDutyStatus();
			break;
		case MNU_USR_SYSTEM_STATE:
			showSystemState();
			break;
		case MNU_USR_GARBAGE_COLLECTOR:
			runGarbageCollector();
			break;
		case MNU_SHOW_PHONE_ATTRIBUTES:
			showPhoneAttributes();
			break;
		case MNU_SYSLOG_2_TEXTBOX:
			sysLog2TextBox();
			break;
	case MNU_MOD_ALL:
	case MNU_MOD_SHELL:
	case MNU_MOD_REALTIME:
	case MNU_MOD_AP:
	case MNU_MOD_KEYPAD:
	case MNU_MOD_HOS:
	case MNU_MOD_HOS_RULES:
	case MNU_MOD_REMARKS:
	case MNU_MOD_SMS:
	case MNU_MOD_TRIPS:
			showOneModule(nMenuItemId);
			break;
		case MNU_DUMP_RECORDSTORE_HOS_STATE:
		case MNU_DUMP_RECORDSTORE_SFN_TOSEND:
		case MNU_DUMP_RECORDSTORE_EVENTS_STORAGE:
		case MNU_DUMP_RECORDSTORE_FLEET:
		case MNU_DUMP_RECORDSTORE_LOGIN_FILE:
		case MNU_DUMP_RECORDSTORE_SHARED_AVL:
		case MNU_DUMP_RECORDSTORE_POSTDATA:
		case MNU_DUMP_RECORDSTORE_SHELL_STATE:
		case MNU_DUMP_RECORDSTORE_SMS:
		case MNU_DUMP_RECORDSTORE_TRIP_CONFIG:
		case MNU_DUMP_RECORDSTORE_TRIP_STOPS:
		case MNU_DUMP_RECORDSTORE_SHELL_CONFIG:
		case MNU_DUMP_RECORDSTORE_STARTUP:
		case MNU_DUMP_RECORDSTORE_LOGOUT_FILE:
			dumpRecordstore(nMenuItemId);
			break;
		case MNU_DISKSYSLOG_SHOW:
			showDiskSysLog("");
			break;
		case MNU_DISKSYSLOG_DEL:
			delDiskSysLog();
			break;
		case MNU_TWEAK_SEND_PENDING_EVENTS:
			tweakSendPendingEvents();
			break;
		case MNU_TWEAK_TOGGLE_SEND_TO_DEBUG_URL:
		case MNU_TWEAK_REAL_TIME_MODULE:
		case MNU_TWEAK_DELETE_LAST_EVENT:
			showResult(nMenuItemId);
			break;
		case MNU_SHOW_LAST_SAVED_DATE:
		case MNU_SHOW_FLEET_FROM_STORE:
		case MNU_PERFORM_DISCOVERY:
		case MNU_DOWNLOAD_AVL_BURST:
		case MNU_LIST_ALL_AP_FILES:
			showResult(nMenuItemId);
			break;
		case MNU_TWEAK_CHOP_10_KB:
			// The chop limits are byte counts: 10000 here and 50000 below.
			showResult(nMenuItemId, 10000);
			break;
		case MNU_TWEAK_CHOP_50_KB:
			showResult(nMenuItemId, 50000);
			break;
		case MNU_USR_EVENTS_NOT_SENT:
			// Store number 1 selects the to-send store and 2 the sent store in showStoreEvents.
			showResult(nMenuItemId, 1);
			break;
		case MNU_USR_EVENTS_SENT:
			showResult(nMenuItemId, 2);
			break;
		case MNU_TEST_TRIPS_SERVER1:
			showResult(nMenuItemId, 0);
			break;
		case MNU_TEST_TRIPS_SERVER2:
			testTripsRequest(1);
			showResult(nMenuItemId, 1);
			break;
		case MNU_TEMP_TEST:
		case MNU_USR_EVENTS_ALL:
		case MNU_TEST_HOS:
		case MNU_TEST_DATE_TIME:
		case MNU_TWEAK_NEXT_HTTP:
		case MNU_TWEAK_NEXT_UDP:
		case MNU_SHOW_SIMUL_STATE:
		case MNU_TOGGLE_SIMUL_GPS_LOC:
		case MNU_TOGGLE_SIMUL_GPS_SPEED:
		case MNU_TOGGLE_SIMUL_ECM_SPEED:
		case MNU_TOGGLE_SIMUL_ECM_ODOM:
		case MNU_TOGGLE_ROAMING:
		case MNU_TEST_REQUEST_NAME:
		case MNU_TEST_REQUEST_COMPANY:
		case MNU_TEST_REQUEST_LOG:
		case MNU_TEST_REQUEST_MODULES:
		case MNU_TEST_REQUEST_GEO_TAG:
		case MNU_TEST_REQUEST_FLEET:
		case MNU_TEST_REQUEST_SMS:
		case MNU_TEST_DATA_XFER:
		case MNU_TEST_AVL_DEBUG_DOWNLOAD:
		case MNU_TEST_HTTP_PING:
		case MNU_TOGGLE_NETWORK_AVAILABILITY:
		case MNU_TOGGLE_TIME_CORRECTION:
		case MNU_TOGGLE_MONOTONIC_TIME:
		case MNU_TEST_FORCE_RESTART:
		case MNU_TEST_ADHOC:		
			showResult(nMenuItemId);
			break;
		case MNU_TEST_INPUT_DATE:
			// Input types 1, 2 and 3 are passed on as DATETIME_INPUT_TYPE.
			showResult(nMenuItemId, 1);
			break;
		case MNU_TEST_INPUT_TIME:
			showResult(nMenuItemId, 2);
			break;
		case MNU_TEST_INPUT_DATETIME:
			showResult(nMenuItemId, 3);
			break;
		case MNU_MAKE_BIG_FILE_100:
			showResult(MNU_MAKE_BIG_FILE_100, 100000);
			break;
		case MNU_MAKE_BIG_FILE_300:
			showResult(MNU_MAKE_BIG_FILE_300, 300000);
			break;
		case MNU_MAKE_BIG_FILE_500:
			showResult(MNU_MAKE_BIG_FILE_500, 500000);
			break;
		case MNU_UDP_UPDATE_TEST1:
			showResult(nMenuItemId, 1);
			break;
		case MNU_UDP_UPDATE_TEST2:
			showResult(nMenuItemId, 2);
			break;
		case MNU_UDP_UPDATE_TEST3:
			showResult(nMenuItemId, 3);
			break;
		case MNU_UDP_UPDATE_TEST4:
			showResult(nMenuItemId, 4);
			break;
		case MNU_TWEAK_CLEAR_AP_STORES_ALL:
			// true clears every AP-storage file; false clears only the names that isAPDataFile
			// accepts.
			showResult(nMenuItemId, true);
			break;
		case MNU_TWEAK_CLEAR_AP_STORES_RT:
			showResult(nMenuItemId, false);
			break;
		case MNU_TWEAK_CLEAR_HOS_STORES:
			showResult(nMenuItemId);
			break;
		case MNU_TEST_SYSTEM_ERR_OUT:
			testSystemErrOut();
			break;
		case MNU_SETMODE_MODE_INFO:
			setMode(MODE_INFO);
			break;
		case MNU_SETMODE_MODE_TEST:
			setMode(MODE_TEST);
			break;
		case MNU_SETMODE_MODE_TWEAK:
			setMode(MODE_TWEAK);
			break;
		case MNU_PLAYSOUND_VIOLATION:
			// Each sound case sends its sound number and label through the packing overload, for
			// example "0|Violation".
			showResult(nMenuItemId, 0, "Violation");
			break;
		case MNU_PLAYSOUND_DUTY_STATUS:
			showResult(nMenuItemId, 1, "Duty Status change");
			break;
		case MNU_PLAYSOUND_NEW_SMS:
			showResult(nMenuItemId, 2, "New SMS");
			break;
		case MNU_PLAYSOUND_NEW_TRIP:
			showResult(nMenuItemId, 3, "Trip Schedule change");
			break;
		case MNU_PLAYSOUND_MANUAL_MODE_ON:
			showResult(nMenuItemId, 4, "Manual Mode ON");
			break;
		case MNU_PLAYSOUND_MANUAL_MODE_OFF:
			showResult(nMenuItemId, 5, "Manual Mode OFF");
			break;
		case MNU_PLAYSOUND_WARNING:
			showResult(nMenuItemId, 6, "Warning");
			break;
		case MNU_PLAYSOUND_DRIVE_NO_LOGIN:
			showResult(nMenuItemId, 7, "Drive w/o login");
			break;
		case MNU_PLAYSOUND_DRIVE_NO_INSP:
			showResult(nMenuItemId, 8, "Drive w/o inspection");
			break;
		case MNU_ADD_100_SYSLOGS:
			showResult(nMenuItemId);
			break;
		
		case MNU_LABEL:
			break;
		default:
			showErrorMessage("Invalid op code");
			break;
		}		
	}
	
	/**
	 * Stays on the current screen: the mode changes and the main menu is rebuilt in place.
	 */
	private void setMode(int mode) {
		m_mode = mode;
		initData();
	}
	
	private void showAppState() {
		// Like the other launchers below, starts a new instance with only a code. Its onCreate
		// fills the page, and the child's result returns on REQUEST_DIAGNOSTICS_CODE.
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_APP_STATE);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}

	private void showSettings() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_APP_SETTINGS);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	private void setSettringsData() {
		alert(TPMGlobals.getDiagAppSettings());
	}
	
	/**
	 * Builds the app-state page from the global diagnostics, the current and previous duty-status
	 * symbols, the session state and the company details, with "-" separator lines between the
	 * parts.
	 */
	private void setAppStatusData() {
		alert(TPMGlobals.getDiagAppState());

		alert("-");
		alert("[HOS state]");
		alert("DutyStatus crr/last: " + DutyStatus.getSymbol(m_mevLog.getCrrDutyStatus()) + "/" + DutyStatus.getSymbol(m_mevLog.getPrevDutyStatus()));

		alert(DriverSessionState.getInstance().getDiagStrings());
		
		alert("-");
		alert("[Company]");
		alert(DriverSessionState.getInstance().getCompanyDetails().getDiagStrings());
	}
	
	/**
	 * Builds the module menu. The addMenuLine calls make this child page clickable; each entry
	 * opens one module's settings.
	 */
	private void initModuleData() {
		addMenuLine(MNU_MOD_ALL, "All Modules settings");
		alert("-");
		addMenuLine(MNU_MOD_SHELL, "Shell");
		addMenuLine(MNU_MOD_REALTIME, "RealTime");
		addMenuLine(MNU_MOD_AP, "Access Point");
		addMenuLine(MNU_MOD_KEYPAD, "Driver Link (Keypad)");
		addMenuLine(MNU_MOD_HOS, "HOS");
		addMenuLine(MNU_MOD_HOS_RULES, "HOS Rules");
		addMenuLine(MNU_MOD_REMARKS, "Driver Remarks");
		addMenuLine(MNU_MOD_SMS, "Short Messages");
		addMenuLine(MNU_MOD_TRIPS, "Trip Scheduling");
	}
	
	private void showModules() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_MODULES);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	private void showResourcesState() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_RESOURCES_STATE);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	/**
	 * Reports the JVM heap totals from Runtime. The thread count is guarded, so a failure there
	 * only logs to SysLog.
	 */
	private void setResourceStateData() {
		alert("System resources");
		alert("Total: " + StrUtils.longToPretty((Runtime.getRuntime().totalMemory())));
		alert("Free: " + StrUtils.longToPretty(Runtime.getRuntime().freeMemory()));
		try {
			alert("Threads: " + Thread.activeCount()); 
		} catch (Exception ex) {
			SysLog.add(ex, "showResourcesState");
		}
	}
	
	private void showMemorySysLog() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_SYSLOG);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}	
	
	/**
	 * Lists every SysLog entry numbered from 0 after the count. Single-line mode uses the short
	 * "h:mm" form and multi-line mode the full toString.
	 */
	private void setSysLogData() {
		SysLogItem itm;
		int cnt = SysLog.size();
		alert("Logged items count", String.valueOf(cnt));
		for (int i = 0; i < cnt; i++) {
			itm = (SysLogItem)SysLog.elementAt(i);
			if (m_multiLine) {
				alert(i, itm.toString());
			} else {
				alert(i, itm.toString("h:mm"));
			}
		}
	}
	
	private void sendSysLog() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_SYSLOG_SEND);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	/**
	 * Joins all SysLog entries, one per line, into a byte array and stores it as an AP data file
	 * stamped with the current time. It then lists the AP files so the new file shows up.
	 */
	private void setSendSysLogData() {
		alert("Preparing SysLog data...");
		
		SysLogItem itm;
		StringBuffer sb = new StringBuffer(500);
		
		int cnt = SysLog.size();
		for (int i = 0; i < cnt; i++) {
			itm = (SysLogItem)SysLog.elementAt(i);
			sb.append(itm.toString());
			sb.append("\n");
		}
		
		// The text is encoded with the platform default charset.
		byte[] bytes = sb.toString().getBytes();
		APDataFile file = new APDataFile(11, bytes, new DTDateTime());
		if (file != null) {
			if (APDataStorage.add(file)) {
				listAPFiles();
				alert("SysLog data prepared to send");
			} else {
				alert("Failed to save a disk file");
			}
		} else {
			alert("Failed to prepare SysLog data");
		}
	}
	
	/**
	 * Prints each AP-storage file as "name (r:records, s:size)", using record-store queries by
	 * name, after a file count.
	 */
	private void listAPFiles()  {
		String name;
		alert("Access Point files");
		Vector<String> fileNames = APDataStorage.listFiles();
		if (fileNames.size() > 0) {
			alert("# of files", fileNames.size());
			for (Enumeration<String> e = fileNames.elements(); e.hasMoreElements();) {
				name = e.nextElement();
				StringBuffer sb = new StringBuffer();
				sb.append(name);
				sb.append(" (r:");
				sb.append(RecStoreUtils.getNumRecords(name));
				sb.append(", s:");
				sb.append(RecStoreUtils.getStorageSize(name));
				sb.append(")");
				alert(sb.toString());
			}
		} else {
			alert("No AP files found");
		}
	}	
	
	/**
	 * Clears the in-memory log here. The child's setClearSyslogData then clears it again and also
	 * calls SysLog.remove.
	 */
	private void clearSysLog() {
		SysLog.clear();
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_CLEAR_SYSLOG);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	private void setClearSyslogData() {
		SysLog.clear();
		SysLog.remove();
		alert("SysLog cleared.");
	}
	
	/**
	 * DIAGNOSTICS_DATA carries an optional header line shown above the disk log. delDiskSysLog
	 * uses it to confirm the deletion.
	 */
	private void showDiskSysLog(String addtionStr) {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_DISKSYSLOG_SHOW);
		intent.putExtra(DIAGNOSTICS_DATA, addtionStr);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);		
	}

	/**
	 * Opens the date/time picker with type 1, 2 or 3. The picked value returns on
	 * REQUEST_INPUT_DATETIME_TEST as PARAM_DATETIME_VALUE.
	 */
	private void testInputDateTime(int inputType) {
		Intent intent = new Intent(this, DatetimeInputActivity.class);
		intent.putExtra("DATETIME_INPUT_TYPE", inputType);
		startActivityForResult(intent, REQUEST_INPUT_DATETIME_TEST);		
	}		
	
	/**
	 * The header line is shown only when the launcher supplied one.
	 */
	private void showDiskSysLogResult() {
		String addtionStr = getIntent().getStringExtra(DIAGNOSTICS_DATA);
		if (!TextUtils.isEmpty(addtionStr)) {
			alert(addtionStr);
		}
		alert("Disk SysLog:");
		alert(RecStoreUtils.readTextStorage(SysLog.getStorageName()));
	}
	
	/**
	 * Presents four debug features as a multi-choice list. Their values are powers of two (1, 2,
	 * 4, 8), so postProcessDebugFeatures can add the checked values into one bitmask. Each item
	 * starts checked according to AppDebug.isDebugOn with the same bit.
	 */
	private void setDebugOnOff() {
		List<OptionListItem> items = new ArrayList<OptionListItem>();
		
		OptionListItem item = new OptionListItem(1, "AVL Burst");
		item.setChecked(AppDebug.isDebugOn(1L));
		item.setValue(1L);
		items.add(item);
		
		item = new OptionListItem(2, "Trip stops");
		item.setChecked(AppDebug.isDebugOn(2L));
		item.setValue(2L);
		items.add(item);
		
		item = new OptionListItem(3, "Bluetooth Discovery");
		item.setChecked(AppDebug.isDebugOn(4L));
		item.setValue(4L);
		items.add(item);
		
		item = new OptionListItem(4, "AP download");
		item.setChecked(AppDebug.isDebugOn(8L));
		item.setValue(8L);
		items.add(item);
		
		OptionListConfig config = new OptionListConfig("Debug features", items);
		config.setChoiceMode(2);
		config.setButtonMode(2);
		config.setButtonCaption(getString(R.string.btn_accept));
		config.setAdditionalButtonCaption(getString(R.string.btn_back));
		
		// The chosen list returns on REQUEST_DEBUG_FEATURES.
		showCheckedListScreen(config, REQUEST_DEBUG_FEATURES);		
	}
	
	private void showSystemState() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_SYSTEM_STATE);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	private void setSystemStateData() {
		alert("System State");
		alert(SystemState.getDiagStrings());
	}
	
	private void showHOSResults() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_HOS_RESULTS);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	/**
	 * Shows the last HOS results held by the session, or N/A when there are none.
	 */
	private void setHOSResultsData() {
		HOSRulesResults results = DriverSessionState.getInstance().getLastHOSResults();
		alert("Last HOS results");
		if (results != null) {
			alert(results.getDiagStrings());
		} else {
			alert("N/A");
		}
	}
	
	/**
	 * Lists every event in the in-memory log by index, after a count line, using EventsFactory's
	 * demo string passed through StrUtils.from with 6.
	 */
	private void showMemoryHOSLog() {
		MobileEvent event;
		alert("List of all events");
		alert("Items", String.valueOf(m_mevLog.getCount()));
		if (m_mevLog != null) {
			for (int i = 0; i < m_mevLog.getCount(); i++) {
				event = m_mevLog.elementAt(i);
				alert(String.valueOf(i), StrUtils.from(EventsFactory.toDemoString(event), 6));
			} 
		} else {
			alert("Log is null;");
		}
	}	
	
	private void showTripSchedule() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_TRIP_SCHEDULE);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}	
	
	/**
	 * Prints the trip in two passes over the same task menu items. The first pass prints the
	 * labels of all stops. The second pass prints, for each item carrying a TripTask, its arrival
	 * or departure tag followed by the detail lines from getDetailsMenuItems.
	 */
	private void setTripSchedule() {
		alert("Dumping Trip Schedule");
		TripSchedule trip = TPMGlobals.Trip;
		alert("");
		alert("== STOPS ==");
		Vector<GrxListItem> tasks = trip.getTasksMenuItems();
		GrxListItem item;
		for (Enumeration<GrxListItem> et = tasks.elements(); et.hasMoreElements();) {
			item = et.nextElement();
			alert(item.getLabel());
		}
		alert("");
		alert("== DETAILS ==");
		TripTask task;
		for (Enumeration<GrxListItem> et = tasks.elements(); et.hasMoreElements();) {
			item = et.nextElement();
			task = (TripTask)item.getData();
			if (task != null) {
				// Item id 1 marks an arrival entry; any other id is reported as a departure.
				alert(task.getLabel() + (item.getItemId() == 1 ? " Arrival" : " Departure"));
				Vector<GrxListItem> details = trip.getDetailsMenuItems(item); 
				for (Enumeration<GrxListItem> ed = details.elements(); ed.hasMoreElements();) {
					// Reusing item here does not disturb the outer loop, which takes its next
					// element from et.
					item = ed.nextElement();
					alert(item.getLabel());
				}
				alert("");
			}
		}
		alert("");
		alert("== END ==");
		
	}	
	
	private void diagTripSchedule() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_TRIP_SCHEDULE_DIAG);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	/**
	 * Collects the trip's config and stop strings plus a rejection line. Each one is written both
	 * to the screen and to SysLog, so a later SysLog send includes the report.
	 */
	private void diagTripScheduleResult() {
		alert("Analyzing Trip Schedule");
		TripSchedule trip = TPMGlobals.Trip;
		Vector<String> strings = trip.toConfigStrings();
		StrUtils.addToVector(strings, trip.toStopsStrings());
		if (StrUtils.hasContent(trip.getRejected()) ){
			strings.addElement("Rejected: " + trip.getRejected());
		} else {
			strings.addElement("No rejections");
		}
		String item;
		for (Enumeration<String> e = strings.elements(); e.hasMoreElements();) {
			item = e.nextElement();
			alert(item);
			SysLog.add(item);
		}
		
		addLongLine(MNU_LABEL, "Execute command " + MNU_USR_SYSLOG_SEND + " to send the full report to Harborline");
	}
	
	/**
	 * Store 1 is the to-send event store and anything else the sent store. A SQLite failure is
	 * shown as an error message instead of a list.
	 */
	private void showStoreEvents(int storeCode, boolean sorted) {
		try {
			if(storeCode == 1){
				dumpStorageEvents("Store: To send", "HOSToSend", sorted);
			} else {
				dumpStorageEvents("Store: Sent", "HOSSent", sorted);
			}
		} catch (SQLiteException e) {
			showErrorMessage(e.getMessage());
		}
	}
	
	/**
	 * Prints the record count, then each non-empty record parsed as a MobileEvent. The row counter
	 * advances only on a successful parse, and a record that fails to parse is shown raw with an
	 * EXC prefix. When sorted is true, the records come from getAllSortedTextRecords instead of
	 * readTextStorage.
	 */
	private void dumpStorageEvents(String header, String storageName, boolean sorted) {
		int cnt = RecStoreUtils.getNumRecords(storageName);
		alert(header + (sorted ? " (sorted)" : ""), String.valueOf(cnt));
		Vector<String> strfevents = null;
		if (sorted) {
			strfevents = RecStoreUtils.getAllSortedTextRecords(storageName, true);
		} else {
			strfevents = RecStoreUtils.readTextStorage(storageName);
		}
		int thisRow = 0;
		MobileEvent event;
		for (String strEvent:strfevents) {
			if (!TextUtils.isEmpty(strEvent)) {
				try {
					event = EventsFactory.fromStoreString(strEvent);
					alert(String.valueOf(thisRow++), event.toFullString());
				} catch (Exception ex) {
					alert(String.valueOf(thisRow), "EXC " + strEvent);
				}

			}
		}

	}	
	
	private void sendPING() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_SEND_PING);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}	
	
	/**
	 * Runs a PING on this thread with fixed test arguments, then reports success or failure and
	 * the collected HTTP results.
	 */
	private void setPingData() {
		HttpTPMResults results = new HttpTPMResults();
		boolean success = HttpTPMSend.sendPING(results, "TEST", "", true, 0, true, true);
		alert(success ? "SUCCESS" : "FAILURE");
		displayHttpResults(results);
	}
	
	/**
	 * Prints the diagnostic strings of the given results, or "results: (null)" when there are
	 * none.
	 */
	private void displayHttpResults(HttpTPMResults results) {
		alert("Last HTTP results");
		if (results != null) {
			alert(results.getDiagStrings());
		} else {
			alert("results", "(null)");
		}
	}	
	
	private void showLastHttpResults() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_LAST_HTTP_RESULTS);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}	
	
	/**
	 * Shows the results that HttpTPMSend kept from its most recent exchange.
	 */
	private void setHttpResultData() {
		displayHttpResults(HttpTPMSend.LastHttpResults);
	}
	
	private void showGMTDetails() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_GMT_DETAILS);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	/**
	 * Compares the app's clock with the system's: universal and local DTDateTime, the configured
	 * DST offset, the default time zone and its raw offset. The offset is printed in ms and in
	 * minutes; for example, -18000000 ms prints as -300m.
	 */
	private void setGMTDetailsData() {
		alert("DTDateTime()", (new DTDateTime()).toUniversalString());
		alert("To local", (TPMGlobals.toLocal(new DTDateTime()).toUniversalString()));
		alert("CFG DST offset", TPMGlobals.getDstOffset());

		alert("-");
		TimeZone tz = TimeZone.getDefault();
		alert("SYS Default timezone", tz.getID());
		alert("SYS Use dst", String.valueOf(tz.useDaylightTime()));
		long gmtOffset = tz.getRawOffset();
		alert("SYS GMT offset", String.valueOf(gmtOffset) + "ms" + " (" + (gmtOffset / 1000 / 60) + "m)");
		alert("SYS new date()", String.valueOf(new Date()));
		alert("SYS currentTimeMillis()", String.valueOf(new Date(System.currentTimeMillis())));
	}
	
	private void showDutyStatus() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_DUTY_STATUS_HISTORY);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	/**
	 * Filters the in-memory log to duty-status events (type 25) and prints the time, status number
	 * and symbol, entry mode and previous status. A manual entry reads like "<time>  3 <symbol>
	 * (man), prv=1". An unexpected mode appends "huh?" without the opening parenthesis.
	 */
	private void setDutyStatusData() {
		MobileEvent event;
		alert("Duty status log");
		if (m_mevLog != null) {
			for (int i = 0; i < m_mevLog.getCount(); i++) {
				event = m_mevLog.elementAt(i);
				// 25 = duty status event
				if (event.getEventType() == 25) {
					// The cast relies on type 25 events being MEvDutyStatus instances.
					MEvDutyStatus dutyEvent = (MEvDutyStatus)event;					
					StringBuffer sb = new StringBuffer();
					sb.append(event.getTimestamp().toString("yyyy-MM-dd HH:mm"));
					sb.append("  ");
					sb.append(String.valueOf(dutyEvent.getDutyStatus()));
					sb.append(" ");
					sb.append(DutyStatus.getSymbol(dutyEvent.getDutyStatus()));
					switch (dutyEvent.getMode()) {
						case 0:
							sb.append(" (unk");
							break;
						case 1:
							sb.append(" (man");
							break;
						case 2:
							sb.append(" (auto");
							break;
						default:
							sb.append("huh?");
							break;
					}
					sb.append("), prv=");				
					sb.append(String.valueOf(dutyEvent.getPrevDutyStatus()));
					alert(i, sb.toString());
				}
			} 
		} else {
			alert("Log is null;");
		}
	}
	
	/**
	 * Starts the keyboard test screen directly. The line added here stays on this page behind it.
	 */
	private void showKeyboardScreen() {
		alert("Testing the keyboard...");
		Intent intent = new Intent(this, KeyboardTestActivity.class);
		startActivity(intent);
	}
	
	private void listRecordStores() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_LIST_RECORDSTORES);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	/**
	 * Prints each record store with its record count and size, numbered from 1. ++i shows the
	 * 1-based number and --i restores i before the loop's own increment, so store index 0 is shown
	 * as "1: ...".
	 */
	private void setListRecordStoresData() {
		String[] list = RecStoreUtils.listRecordStores();
		if (list != null && list.length != 0) {
			for (int i = 0; i < list.length; i++) {
				String storeName = list[i];
				StringBuffer sb = new StringBuffer();
				sb.append(storeName);
				sb.append(" (r:");
				sb.append(RecStoreUtils.getNumRecords(storeName));
				sb.append(", s:");
				sb.append(RecStoreUtils.getStorageSize(storeName));
				sb.append(")");
				alert(++i, sb.toString());
				--i;
			}
		} else {
			alert("No recordstores found");
		}
	}
	
	private void showLastAVL() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_LAST_AVL);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	/**
	 * Shows the last AVL fix or a note that none exists, then the last burst through showBurst.
	 */
	private void setLastAVL() {
		AVLData avl = TPMGlobals.getLastAVLData();
		if (avl == null) {
			alert("No AVL available");
		} else {
			alert("Last AVL data");
			alert(avl.getDiagStrings());
			alert("");
		}
		alert("-");
		AVLBurst burst = TPMGlobals.getLastBurst();
		showBurst(burst);
	}
	
	/**
	 * Main output helper that every other alert overload ends in. In single-line mode, "-" and "="
	 * become separator items and all other text, including empty text, becomes a label item. In
	 * multi-line mode all text goes through addLongLine. Once the adapter exists, it is refreshed
	 * after every line.
	 */
	private void alert(String item) {
		if (m_multiLine) {
			addLongLine(MNU_LABEL, item);
		} else if (item.equals("-")) {
			addSeparatorSingle();
		} else if (item.equals("=")) {
			addSeparatorDouble();
		} else {
			addSingleLine(MNU_LABEL, item);
		}
		if (m_listItemAdapter != null) {
			m_listItemAdapter.notifyDataSetChanged();
		}
	}
	
	private void alert(String name, int num) {
		alert(name, String.valueOf(num));
	}
	
	private void alert(int num, String name) {
		alert(String.valueOf(num), name);
	}
	
	/**
	 * Formats the pair as "name: value", which appendItem then highlights after the colon.
	 */
	private void alert(String name, String value) {
		alert(name + ": " + value);
	}	
	
	/**
	 * Adds each string of the vector as its own line, in order.
	 */
	private void alert(Vector<String> strings) {
		String item;
		for (Enumeration<String> e = strings.elements(); e.hasMoreElements();) {
			item = e.nextElement();
			alert(item);
		}
	}
	
	/**
	 * Prints the burst summary, then each record on its own line. A null burst prints "Burst is
	 * null".
	 */
	private void showBurst(AVLBurst burst) {
		if (burst != null) {
			alert("Burst");
			alert(burst.toString());
			AVLData item;
			for (int i = 0; i < burst.getCount(); i++) {
				item = burst.elementAt(i);
				alert(item.toString());
			}
		} else {
			alert("Burst is null");
		}
	}		
	
	private void showFleetInMemory() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_SHOW_FLEET);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	} 
	
	/**
	 * Lists every fleet Bluetooth address with its tractor name, after the fleet size line.
	 */
	private void setFleetInMemory() {
		alert("Fleet size", String.valueOf(Fleet.getInstance().getFleetSize()));
		for (Enumeration<String> bds = Fleet.getInstance().getBdAddresses(); bds.hasMoreElements();) {
			String bd = bds.nextElement();
			String name = Fleet.getInstance().getTractorFullName(bd);
			alert(bd, name);
		}
	}
	
	private void showScreenGeometry() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_GEOMETRY);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	private void setScreenGeometryData() {
		SizeTester st = new SizeTester();
		st.initialize();
		alert("Screen width x height");
		alert("Full", String.valueOf(st.getWidth())	+ "x"+ String.valueOf(st.getHeight()));
	}

	/**
	 * Reads the default display size. From API 13 on it uses getSize into a Point; before that,
	 * the older getWidth and getHeight.
	 */
	class SizeTester {
		private int m_width;
		private int m_height;
		
		@TargetApi(13)
		public void initialize() {
			Display display = getWindowManager().getDefaultDisplay();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				display.getSize(size);
				m_width = size.x;
				m_height = size.y;
			} else {
				m_width = display.getWidth();
				m_height = display.getHeight();
			}
		}
		
		public int getWidth() {
			return m_width;
		}
		
		public int getHeight() {
			return m_height;
		}
	}
	
	/**
	 * Free-memory readings shared by showMem and HeapMemoryWorker. A lastMem of -1 means no
	 * baseline has been taken yet.
	 */
	long lastMem;
	long newMem;
	
	/**
	 * Appends the prompt, the current free memory and its change since the previous reading. The
	 * first call after a reset to -1 uses its own reading as the baseline, so it prints a change
	 * of 0. For example, 5000000 followed by 4900000 free prints "/ -100000".
	 */
	private void showMem(String prompt) {
		newMem = Runtime.getRuntime().freeMemory();
		if (lastMem == -1) {
			lastMem = newMem;
		}
		alert(prompt + StrUtils.longToPretty(newMem) + " / " + (newMem - lastMem));
		lastMem = newMem;
	}
	
	
	private void testHeapMemory() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_TEST_MEMORY);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	/**
	 * Bridge from HeapMemoryWorker back to this page. Progress strings become showMem lines, and
	 * the final result (code MNU_USR_TEST_MEMORY) becomes a plain text line.
	 */
	private iBaseFeedback m_feedback = new iBaseFeedback(){
		@Override
		public int onFeedback(int reqType,	String reqCode, boolean ok, Object result)  {
			if (reqCode.equals(String.valueOf(MNU_USR_TEST_MEMORY))) {
				alert(result.toString());
			}
			return 0;
		}

		@Override
		public void updateScreen(String message, String line2,String title) {
			if (message != null && !StrUtils.isEmpty(message)) {
				showMem(message);
			}
		}
	};	
	
	/**
	 * Starts the roughly 20-second heap test in the background. Its lines arrive through
	 * m_feedback.
	 */
	private void setHeapMemoryData() {
		alert("Wait till END message appears");

		HeapMemoryWorker worker;
		worker = new HeapMemoryWorker(m_feedback);
		worker.execute();
	}		

	/**
	 * Public fields that the heap test loops write to, so each created object stays referenced by
	 * a field between steps.
	 */
	public DTDateTime m_tempMemDT;
	public String m_tempMemTest = "";

	/**
	 * Measures free memory around date/string conversions. The steps are gc, a 10-second pause, 50
	 * and then 200 conversions each way, another pause and a final gc, with a label published
	 * after each step. The labels reach the UI thread through onProgressUpdate, and showMem reads
	 * memory there, when the update is handled.
	 */
	class HeapMemoryWorker extends AsyncTask<String, String, Void> {
		
		private String m_result;
		private iBaseFeedback m_heapMemoryFeedback;
		
		public HeapMemoryWorker(iBaseFeedback feedback) {
			this.m_heapMemoryFeedback = feedback;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Always reports m_result, which both the normal and the exception path set to "END".
			m_heapMemoryFeedback.onFeedback(6, String.valueOf(MNU_USR_TEST_MEMORY), true, m_result);
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Only single-string progress updates are forwarded.
			if (values.length == 1) {
				String message = values[0];
				m_heapMemoryFeedback.updateScreen(message, null, null);
			}
			super.onProgressUpdate(values);
		}		

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Resetting the baseline makes the "Start" line show a change of 0.
				lastMem = -1;
				System.gc();
				publishProgress("Start: ");
				GenUtils.pause(10 * 1000l); 
				publishProgress("10 secs later: ");
				for (int i = 0; i < 50; i++) {
					m_tempMemDT = new DTDateTime();
					m_tempMemTest = m_tempMemDT.toUniversalString();
				}
				publishProgress("50 date2str: ");
				for (int i = 0; i < 200; i++) {
					m_tempMemDT = new DTDateTime();
					m_tempMemTest = m_tempMemDT.toUniversalString();
				}
				publishProgress("200 date2str: ");
				for (int i = 0; i < 50; i++) {
					// Parses m_tempMemTest, the last universal string produced by the loops above.
					m_tempMemDT = new DTDateTime(m_tempMemTest);
				}
				publishProgress("50 str2date: ");
				for (int i = 0; i < 200; i++) {
					m_tempMemDT = new DTDateTime(m_tempMemTest);
				}
				publishProgress("200 str2date: ");
				GenUtils.pause(10 * 1000l); 
				publishProgress("10 secs later: ");
				System.gc();
				publishProgress("After gc: ");
				m_result = "END";
			} catch (Exception ex) {
				// A failure is logged, and END is still reported so the page gets its final line.
				SysLog.add(ex, "testHeapMemory");
				m_result = "END";
			}

			return null;
		}		
	}	

	
	/**
	 * Empties the output list, creating it if needed. Pages whose output replaces earlier lines
	 * use it. The adapter is not refreshed here; the next alert call does that.
	 */
	private void clear() {
		if(m_diagnosticsList == null) {
			m_diagnosticsList = new ArrayList<OptionListItem>();
		}

		m_diagnosticsList.clear();
	}
	
	/**
	 * Shows which sound and label are under test. An enabled sound is played normally, and a
	 * disabled one is forced through playRegardless so it can still be heard.
	 */
	private void playSound(int nData, String strName) {
		clear();
		alert("Playing sound", nData);
		alert("Use", strName);
		if (AppSounds.isSoundEnabled(nData)) {
			alert("Sound "+nData+" is enabled");
			AppSounds.play(nData, "Test #"+ nData + ", enabled");
		} else {
			alert("Sound "+nData+" is disabled");
			AppSounds.playRegardless(nData, "Test #"+ nData + ", disabled");
		}
	}
	
	/**
	 * Sends a fixed two-line text payload by UDP to one of four fixed host:port targets chosen by
	 * testNo. Any other number leaves the address empty and only reports that. Sending goes
	 * through HttpSend with the global network-conditions provider.
	 */
	private void testUDPUpdate(int testNo) {
		Log.v(LOG_TAG, "testUDPUpdate = " + String.valueOf(testNo));
		HttpSend send = new HttpSend(this);

		String sAddress = "";

		StringBuffer sb = new StringBuffer("d directed");
		sb.append("\r\n");
		sb.append(" ");
		sb.append("secure/oad/joadcontroller?carrierid=1&modelid=1082&task=oad&action=displaypurchasedapps");
		switch (testNo) {
		case 1:
			sAddress = "203.0.113.67:8300";
			break;
		case 2:
			sAddress = "localhost:8300";
			break;
		case 3:
			sAddress = "127.0.0.1:8300";
			break;
		case 4:
			sAddress = "0.0.0.1:8300";
			break;

		default:
			break;
		}

		if (StrUtils.hasContent(sAddress)) {
			alert("Address: " + sAddress);
			send.sendUDP(sAddress, sb.toString(),
					TPMGlobals.getNetworkConditionsProvider());
		} else {
			alert("Empty address");
		}
	}	
	
	private void dumpRecordstore(int nMenuItemId) {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, nMenuItemId);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	/**
	 * Prints a record store's lines numbered from 1 after its record count, or "Not found" when no
	 * store has that name.
	 */
	private void dumpRecordstoreResult(String storageName) {
		alert(storageName);
		if (RecStoreUtils.recordStoreExists(storageName)) {
			alert("Records: " + RecStoreUtils.getNumRecords(storageName));
			int thisRow = 0;
			Vector<String> strEvents = RecStoreUtils.readTextStorage(storageName);
			for (Enumeration<String> e = strEvents.elements(); e.hasMoreElements();) {
				String s = e.nextElement();
				alert(++thisRow, s);
			}
		} else {
			alert("Not found");
		}
	}
	
	/**
	 * Starts DiscoverTruckWorker with 60 as its second argument and shows the wait screen.
	 * onFeedback routes the worker's discover-truck code to postProcessDiscovery.
	 */
	private void performDiscovery() {
		DiscoverTruckWorker discoverWorker = new DiscoverTruckWorker(this, 60);
		discoverWorker.execute(false);
		showWaitScreen(null, "Diagnostics", "discovering devices...",
				REQUEST_WAIT_SCREEN);
	}

	private void performDiscoverySimple() {
		DiscoverTruckWorkerSimple discoverWorker = new DiscoverTruckWorkerSimple();
		discoverWorker.execute();
		showWaitScreen(null, "Diagnostics", "discovering devices...",
				REQUEST_WAIT_SCREEN);
	}
	
	/**
	 * Runs BTDiscovery.discover off the UI thread and passes the found devices to AppDebug. On
	 * completion it calls this activity's onFeedback with COM_DISCOVER_TRUCK. The listing itself
	 * is read from BTDiscovery.DiscoveredAddresses in postProcessDiscoverySimple.
	 */
	public class DiscoverTruckWorkerSimple extends
			AsyncTask<Void, Void, Void> {
		public static final String COM_DISCOVER_TRUCK = "com.BRADALOR.Common.DiagnosticsActivity.discovertrucksimple";
		Vector<String> m_addresses;
		Vector<String> m_foundDevices;

		@Override
		protected Void doInBackground(Void... params) {
			m_addresses = new Vector<String>();

			m_foundDevices = BTDiscovery.discover(DiagnosticsActivity.this);

			AppDebug.debugDiscovery(m_foundDevices);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			onFeedback(6, COM_DISCOVER_TRUCK, true,
					null);
		}
	}		
	
	private void tweakSendPendingEvents() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_TWEAK_SEND_PENDING_EVENTS);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	/**
	 * Sends all pending events on this thread, then shows the HTTP results collected during the
	 * send.
	 */
	private void tweakSendPendingEventsResult() {
		HttpTPMResults results = new HttpTPMResults();
		alert("Sending pending events...");
		EventsHttpUtils.getInstance().sendPendingEvents(results, 0);
		displayHttpResults(results);
	}
	
	private void showOneModule(int moduleCode) {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, moduleCode);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	/**
	 * Prints one module's configuration strings under a "== name ==" header. A recognized code
	 * also sets m_backToUsrModules, so Back returns to the module menu.
	 */
	private void setOneModuleData(int moduleCode) {
		m_backToUsrModules = true;
		Vector<String> strings = new Vector<String>();
		String modName = "Unknown module";
		
		switch (moduleCode) {
			case MNU_MOD_ALL:
				modName = "All modules";
				// Assigning a vector here replaces the empty default. The default case keeps the
				// empty vector, so an unknown code prints only the "Unknown module" header.
				strings = Config.getInstance().getDiagStrings();
				break;
			case MNU_MOD_SHELL:
				modName = "Shell";
				strings = Config.getInstance().Shell.getDiagStrings();
				break;
			case MNU_MOD_REALTIME:
				modName = "RealTime";
				strings = Config.getInstance().RealTime.getDiagStrings();
				break;
			case MNU_MOD_AP:
				modName = "Access Point";
				strings = Config.getInstance().AccessPoint.getDiagStrings();
				break;
			case MNU_MOD_KEYPAD:
				modName = "Driver Link (Keypad)";
				strings = Config.getInstance().Keypad.getDiagStrings();
				break;
			case MNU_MOD_HOS:
				modName = "HOS";
				strings = Config.getInstance().HOS.getDiagStrings();
				break;
			case MNU_MOD_HOS_RULES:
				modName = "HOS rules";
				strings = Config.getInstance().HOSRules.getDiagStrings();
				break;
			case MNU_MOD_REMARKS:
				modName = "Driver Remarks";
				strings = Config.getInstance().CRemarks.getDiagStrings();
				break;
			case MNU_MOD_SMS:
				modName = "Short Messages";
				strings = Config.getInstance().SMS.getDiagStrings();
				break;
			case MNU_MOD_TRIPS:
				modName = "Trip Scheduling";
				strings = Config.getInstance().TripSchedule.getDiagStrings();
				break;
			default:
				m_backToUsrModules = false;
				break;
		}

		alert("== " + modName + " ==");
		for (Enumeration<String> e = strings.elements(); e.hasMoreElements();) {
			alert(e.nextElement());
		}
		
	}
	
	/**
	 * Passes empty-string data, so the child always receives a String extra.
	 */
	private void showResult(int menuCode) {
		showResult(menuCode, "");
	}
	
	/**
	 * The int, boolean and String overloads differ only in the extra's type, which must match the
	 * getter that onCreate uses for that code.
	 */
	private void showResult(int menuCode, int data) {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, menuCode);
		intent.putExtra(DIAGNOSTICS_DATA, data);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}

	private void showResult(int menuCode, boolean data) {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, menuCode);
		intent.putExtra(DIAGNOSTICS_DATA, data);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	private void showResult(int menuCode, String data) {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, menuCode);
		intent.putExtra(DIAGNOSTICS_DATA, data);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	/**
	 * Packs a number and a label into one string; for example, 2 and "New SMS" become "2|New SMS".
	 */
	private void showResult(int menuCode, int data1, String data2) {
		showResult(menuCode, String.valueOf(data1)+m_divider+data2);
	}
	
	/**
	 * Closes the wait screen and sorts the discovered devices into fleet trucks and unknown
	 * devices, printing a count and a list for each group.
	 */
	private void postProcessDiscovery(boolean ok, Object result) {
		closeWaitScreen(REQUEST_WAIT_SCREEN);

		// The list is cleared before any output, so a failed discovery (ok false) leaves an empty
		// page.
		clear();
		if (ok) {
			alert("discovery finished");

			Vector<BluetoothDevice> foundDevices;
			Vector<String> trucks = new Vector<String>();
			Vector<String> strangers = new Vector<String>();
			
			foundDevices = BTDiscovery.DiscoveredDevices;
			if (foundDevices != null && foundDevices.size() > 0) {
				BluetoothDevice device;
				String address, name;
				for (Enumeration<BluetoothDevice> e = foundDevices.elements(); e.hasMoreElements();) {
					device = e.nextElement();

					address = StrUtils.notNullStr(device.getAddress());
					// Addresses known to the fleet are listed by tractor name and normalized
					// address; all others by address and friendly name.
					if (Fleet.getInstance().hasBdAddress(address)) {
						trucks.addElement(
								Fleet.getInstance().getTractorFullName(address) 
								+ " " 
								+ BTUtils.normalizeBDAddress(address)
						);
					} else {
						name = "";
						try {
							name = StrUtils.notNullStr(device.getName());
						} catch (Exception ex) {
							strangers.addElement(address + "friendly name exception: " + ex.getMessage());
						}
						strangers.addElement(address + " - " + name);
					}
				}

				// The second clear drops the "discovery finished" line, so the summary replaces
				// it.
				clear();
				alert("Found in fleet", String.valueOf(trucks.size()));
				alert(trucks);
				alert("-");
				alert("Unknown devices", String.valueOf(strangers.size()));
				alert(strangers);
			} else {
				alert("No Bluetooth devices found");	
			}
		}
	}

	/**
	 * Ignores ok and result. Lists the global address vector with a count line and each address's
	 * fleet name in parentheses.
	 */
	private void postProcessDiscoverySimple(boolean ok, Object result) {
		closeWaitScreen(REQUEST_WAIT_SCREEN);

		clear();

		String addr;

		Vector<String> addresses = BTDiscovery.DiscoveredAddresses;
		alert("Count", String.valueOf(addresses.size()));
		for (Enumeration<String> e = addresses.elements(); e
				.hasMoreElements();) {
			addr = e.nextElement();
			alert(BTUtils.normalizeBDAddress(addr), "("
					+ Fleet.getInstance().getTractorFullName(addr) + ")");
		}
	}	
	
	/**
	 * Prints only when the worker returned data: first the returned lines, then the HTTP
	 * diagnostics.
	 */
	private void postProcessRetrieveTripSchedule(boolean success, Object result) {
		closeWaitScreen(REQUEST_WAIT_SCREEN);
		if (result != null) {
			RetrievedTripSchedule data = (RetrievedTripSchedule)result;
			alert(data.getLines());
			alert(data.getResults().getDiagStrings());
		}
	}
	
	/**
	 * Casts the result to AVLBurst. A null or empty burst adds "No AVL read." after showBurst's
	 * own output.
	 */
	private void postProcessReadAVLBurstWorker(boolean ok, Object result) {
		closeWaitScreen(REQUEST_WAIT_SCREEN);
		AVLBurst burst = (AVLBurst) result;
		showBurst(burst);
		if (burst == null || burst.getCount() == 0) {
			alert("No AVL read.");
		}
	}
	
	/**
	 * Adds up the values of the checked items. With AVL Burst (1) and AP download (8) checked the
	 * sum is 9, which is stored in the Shell config as "<phone id>:9" and echoed with AppDebug's
	 * diagnostics. An accepted result with a null config prints nothing.
	 */
	private void postProcessDebugFeatures(OptionListConfig config, boolean accept) {
		if (!accept) {
			alert("Debug features unchanged");
		} else {
			if (config != null) {
				int value = 0;
				for (int i = 0; i < config.getItemsCount(); i++) {
					OptionListItem itm = (OptionListItem) config.getListItems().get(i);
					if (itm.isChecked() && itm.getValue() > 0) {
						value += itm.getValue();
					}
				}
				Config.getInstance().Shell.setDebugFlags(BTConfig.getPhoneID() + ":" + String.valueOf(value));
				
				alert("Debug features set to " + value);
				
				alert(AppDebug.getDiagStrings());
			}
		}				
	}
	
	private void postProcessInputDateTimeTest(String s) {
		alert("Input", s);
	}
	
	/**
	 * Parses the typed compact date/time and runs HOSCalc over the in-memory events up to that
	 * point, using the configured DST offset. An unparsable string is echoed as bad input.
	 */
	private void postProcessHOSTest(String input) {
		alert("Calculating...");
		DTDateTime dt;
		String sTimepoint = input;
		dt = DTUtils.fromDTCompactString(sTimepoint);
		if (dt != null) {
			HOSCalc calculator;
			calculator = new HOSCalc(TPMobileApp.getHosRule(), null);
			HOSRulesResults hosReport = calculator.calculate(m_mevLog, dt, TPMGlobals.getDstOffset());
			alert(hosReport.getDiagStrings());
			
		} else {
			alert("Bad input", sTimepoint);
		}
	}
	
	/**
	 * Writes one line to each standard stream, to check where each one is routed on the device.
	 */
	private void testSystemErrOut() {
		System.err.println("Sent to ERR");
		System.out.println("Sent to OUT");
	}
	
	/**
	 * Runs a typed code. The label code 9999 is ignored and -1 toggles multi-line; any other code
	 * goes to executeByItem, with an exception shown as a line. For example, "35" opens the
	 * record-store list, after which a non-main page closes.
	 */
	private void executeSelectedCommand() {
		String command = m_diagnosticsInput.getText().toString().trim();
		if (command.length() > 0) {
			// unparsable input falls back to the modules menu (2)
			int code = StrUtils.toInt(command, 2);
			if (code != MNU_LABEL) {
				if (code == MNU_OPT_MULTILINE) {
					m_multiLine = !m_multiLine;
					initData();
				} else {
					try {
						executeByItem(code);
						if (!m_isMainMenu && !m_hasFeedback) {
							finish();
						}
					} catch (Exception ex) {
						alert("Exec Exc: ", ex.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * Deletes the disk SysLog store, then opens a page that shows the remaining content under a
	 * confirmation header.
	 */
	private void delDiskSysLog() {
		RecStoreUtils.deleteRecordstore(SysLog.getStorageName());
		showDiskSysLog("Delete done. Content:");
	}
	
	private void runGarbageCollector() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_USR_GARBAGE_COLLECTOR);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	/**
	 * Reads the native heap free size, takes a system memory snapshot and runs gc, then shows the
	 * heap size, the free size before and after, and the available memory. availMem comes from the
	 * snapshot taken before gc.
	 */
	private void runGarbageCollectorResult() {
		long before = Debug.getNativeHeapFreeSize();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memInfo);
		System.gc();
		alert("Total Heap: " + StrUtils.longToPretty(Debug.getNativeHeapSize()));
		alert("Before Free Heap: " + StrUtils.longToPretty(before));
		alert("After Free Heap: " + StrUtils.longToPretty(Debug.getNativeHeapFreeSize()));
		alert("Avail Mem: " + StrUtils.longToPretty(memInfo.availMem));
	}
	
	private void showPhoneAttributes() {
		Intent intent = new Intent(this, DiagnosticsActivity.class);
		intent.putExtra(DIAGNOSTICS_CODE, MNU_SHOW_PHONE_ATTRIBUTES);
		startActivityForResult(intent, REQUEST_DIAGNOSTICS_CODE);
	}
	
	/**
	 * Queries five system properties by name. A line starts with + when the property has content
	 * and with - otherwise.
	 */
	private void showPhoneAttributesResult() {
		showPhoneAttribute("microedition.configuration");
		showPhoneAttribute("microedition.profiles");
		showPhoneAttribute("microedition.platform");
		showPhoneAttribute("microedition.encoding");
		showPhoneAttribute("microedition.locale");
	}
	
	private void showPhoneAttribute(String attribute) {
		String value = "";
		try {
			// A failing lookup keeps the empty default, so the property shows as missing.
			value = System.getProperty(attribute);
		} catch (Exception ex) {
		}
		if (StrUtils.hasContent(value)) {
			alert("+" + attribute, value);
		} else {
			alert("-" + attribute, value);
		}
	}
	
	/**
	 * Builds one text from all SysLog entries in "h:mm" form and opens it as a single detail item
	 * instead of a list.
	 */
	private void sysLog2TextBox() {
		StringBuffer sb = new StringBuffer(1000);
		sb.append("Showing " + SysLog.size() + " entries:\n");
		for (int i = 0; i < SysLog.size(); i++) {
			sb.append(SysLog.elementAt(i).toString("h:mm"));
		}
		Intent intent = new Intent(this, ItemDetailActivity.class);
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.title", "SysLog");
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.item", new OptionListItem(0, sb.toString()));
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.button", getString(R.string.btn_back));
		startActivity(intent);
	}
	
	/**
	 * Fills SysLog with 100 numbered dummy entries, for testing the log views and the SysLog send
	 * with a full log.
	 */
	private void add100SysLogs() {
		for (int i = 0; i < 100; i++) {
			SysLog.add("Diagnostics dummy syslog " + i);
		}
		alert("Added 100 SysLogs");
	}
	
	/**
	 * Counts down ten seconds on a background thread, publishing "Closing in 9s." through "Closing
	 * in 0s.". Each message goes to the wait screen and the output list, and at the end the
	 * diagnostics layout is set back.
	 */
	private class WaitTask extends AsyncTask<Void, String, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			int countDownFrom = 10;
			String message = "";
			while (countDownFrom > 0) {
				GenUtils.pause(1000);
				--countDownFrom;
				message = "Closing in " + countDownFrom + "s.";
				publishProgress(message);
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			if (values != null && values.length > 0) {
				setWaitMessage(values[0]);
				alert(values[0]);
			}
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			alert("Stop");
			
			setContentView(R.layout.diagnostics);
			super.onPostExecute(result);
		}
	}		

	/**
	 * Asks for a time point, pre-filled with the current time, only when HOS rules are available.
	 * The input returns on REQUEST_ID_HOS_TEST and is handled by postProcessHOSTest.
	 */
	private void testHOS() {
		if (TPMobileApp.getHosRule() != null) {
			TextInputConfig config = new TextInputConfig();
			config.setTitle("HOS at given point");
			config.setPrompt("Enter HOS stop point");
			config.setHint("yyyymmdd hhmmss");
			config.setAllowCharacters(true);
			config.setDefault((new DTDateTime()).toString("yyyyMMdd hhmmss"));
			config.setMinLength(1);
			config.setMaxLength(30);
			buildTextInputScreen(config, REQUEST_ID_HOS_TEST);
		} else {
			alert("No HOS rules");
		}
	}

	/**
	 * "Start" is added before the layout switch. setWaitScreen must run before the task starts,
	 * because the task's updates write to the wait views.
	 */
	private void testWait() {
		alert("Start");
		setWaitScreen("WAIT TEST", "Please wait");
		
		WaitTask waitTask = new WaitTask();
		waitTask.execute();
	}
	
	/**
	 * Prints raw clock values and the same instants through GMT calendars. Date(crr-ofs) shifts
	 * the current time back by the raw offset, so Diff equals that offset; for example, 3600000
	 * for a zone one hour ahead of GMT. The last block compares a date with one exactly 3 h
	 * (10,800,000 ms) earlier.
	 */
	private void testDateTime() {
		TimeZone tz = TimeZone.getDefault();
		long gmtOffset = tz.getRawOffset();
		long crrMillis = System.currentTimeMillis();
		alert("GMT offset", String.valueOf(gmtOffset) + "ms" + " (" + (gmtOffset / 1000 / 60) + "m)");
		alert("crrMillis", String.valueOf(crrMillis));
		alert("Date()", new Date().toString());
		alert("Date(crr)", new Date(crrMillis).toString());
		
		Date dateCorrected = new Date(crrMillis - gmtOffset);
		alert("Date(crr-ofs)", dateCorrected.toString());
		alert("Date(crr-ofs)", String.valueOf(dateCorrected.getTime()));
		alert("Diff", String.valueOf(crrMillis - dateCorrected.getTime()));
		
		alert("-");
		tz = TimeZone.getTimeZone("GMT");
		Calendar c = Calendar.getInstance(tz);
		Date date = new Date();
		alert("date", date.toString());
		c.setTime(date);
		alert("GMT cal", DTUtils.cal2Str(c));
		
		alert("-");
		Date d1 = new Date(System.currentTimeMillis());
		Calendar c1 = Calendar.getInstance(tz);
		c1.setTime(d1);
		alert("dat1", d1.toString());
		alert("dat1", String.valueOf(d1.getTime()));
		alert("cal1", DTUtils.cal2Str(c1));
		alert("cal1", c1.getTime().toString());
		alert("cal1", String.valueOf(c1.getTime().getTime()));
		
		Date d2 = new Date(d1.getTime() - 3*60*60*1000);
		alert("date2 is 3 hours less");
		alert("dat2", d2.toString());
		Calendar c2 = Calendar.getInstance(tz);
		c2.setTime(d2);
		alert("cal2", c2.getTime().toString());
		alert("cal2", DTUtils.cal2Str(c2));		
	}
	
	/**
	 * Sends a simple PING off the UI thread. On completion it adds "FINISHED" and closes the wait
	 * screen that testHttpPing opened.
	 */
	private class sendSimplePingTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... arg0) {
			HttpTPMSend.sendSimplePING("DIAG_TEST", DiagnosticsActivity.this, true);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			alert("FINISHED");
			closeWaitScreen(REQUEST_WAIT_SCREEN);
			super.onPostExecute(result);
		}		
		
	}
	
	private void testHttpPing() {
		// The wait screen is shown first; the task's onPostExecute closes it under the same
		// request code.
		showWaitScreen(null, "Diagnostics", "Please wait...", REQUEST_WAIT_SCREEN);

		sendSimplePingTask task = new sendSimplePingTask();
		task.execute();
	}	
	
	/**
	 * Requests a driver name on this thread with a fixed driver id, then prints the name and the
	 * HTTP results.
	 */
	private void testRequestName() {
		HttpTPMResults results = new HttpTPMResults();
		String driverName = HttpTPMSend.requestDriverName(results, "9057");
		alert("name", driverName);

		displayHttpResults(results); 
	}	
	
	/**
	 * Requests company details for a fixed id and prints the expected body keys in a fixed order,
	 * followed by the HTTP results.
	 */
	private void testRequestCompany() {
		HttpTPMResults results = new HttpTPMResults();
		Hashtable<String, String> bodyParams = HttpTPMSend.requestCompanyDetails(results, "9057");
		
		String[] keys = {
			"cname", 
			"gmtoffs", 
			"dstoffs", 
			"addr1", 
			"city", 
			"postcode", 
			"state", 
			"ctry", 
			"hosaddr", 
			"hoscity", 
			"hospostcode", 
			"hosstate", 
			"hosctry" 
		};
		
		displayBodyParams(keys, bodyParams);

		displayHttpResults(results); 
	}	
	
	/**
	 * Prints each expected key with its value, or "missing" when the reply lacked it, in the order
	 * of keys.
	 */
	private void displayBodyParams(String[] keys, Hashtable<String, String> bodyParams) {
		for (int i = 0; i < keys.length; i++) {
			if (bodyParams.containsKey(keys[i])) {
				alert(keys[i], bodyParams.get(keys[i]).toString());
			} else {
				alert(keys[i], "missing");
			}
		}
	}	
	
	/**
	 * Requests logs for the current driver, passing 8 as the third argument, and prints each
	 * message body numbered from 1. It then prints the events extracted from that message,
	 * numbered "message-event"; for example, " 2-3" is the third event of the second message.
	 */
	private void testRequestLog() {
		HttpTPMResults results = new HttpTPMResults();
		MobileMessage msg;

		String driverID = TPMGlobals.getDriverID();
		
		Vector<MobileMessage> log = HttpTPMSend.requestLogs(results, 
				driverID, 
				8);
		
		alert("Log messages", String.valueOf(log.size()));
		
		int lnum = 0;
		
		for (Enumeration<MobileMessage> le = log.elements(); le.hasMoreElements();) {
			++lnum;
			msg = le.nextElement();
			alert(lnum, msg.getMsgBody());
			
			MobileEvent event;
			Vector<MobileEvent> evts = EventsFactory.extractDriverEvents(msg, driverID, null);
			
			int enum2 = 0;

			for (Enumeration<MobileEvent> ee = evts.elements(); ee.hasMoreElements();) {
				event = ee.nextElement();
				++enum2;
				alert(" " + String.valueOf(lnum) + "-" + String.valueOf(enum2), event.toFullString());
			}
		}
	}	
	
	/**
	 * Prints each module string returned for a fixed id, then the HTTP results.
	 */
	private void testRequestModules() {
		alert("Modules");
		HttpTPMResults results = new HttpTPMResults();
		Vector<String> list = HttpTPMSend.requestModules(results, "9057");
		
		for (Enumeration<String> e = list.elements(); e.hasMoreElements();) {
			alert(e.nextElement());
		}
		
		displayHttpResults(results); 
	}	
	
	/**
	 * Requests a geo tag for fixed coordinates and a fixed id, then prints the returned text and
	 * the HTTP results.
	 */
	private void testRequestGeoTag() {
		HttpTPMResults results = new HttpTPMResults();
		String addr = HttpTPMSend.requestGeoTag(results, 42.89953f, -78.66911f, "9057");
		alert("GeoTag", addr);
		
		displayHttpResults(results); 
	}	
	
	/**
	 * Requests the fleet for a fixed id and prints its size and each tractor.
	 */
	private int testRequestFleet() {
		int result = 0;
		
		HttpTPMResults results = new HttpTPMResults();
		Vector<Tractor> tt = HttpTPMSend.requestFleet(results, "2222");
		alert("Fleet size", String.valueOf(tt.size()));
		for (Enumeration<Tractor> e = tt.elements(); e.hasMoreElements();) {
			alert(e.nextElement().toString());
		}
		
		return result;
	}	
	
	/**
	 * Prints only the count of short messages returned for a fixed id, then the HTTP results.
	 */
	private int testRequestSMS() {
		int result = 0;
		
		HttpTPMResults results = new HttpTPMResults();
		alert("# of SMS", String.valueOf(HttpTPMSend.requestSMS(results, "123").size()));
		
		displayHttpResults(results); 
		
		return result;
	}
	
	/**
	 * Downloads AP files from the linked RT on this thread, unconditionally, skipping the
	 * configured sizes. Without a linked RT address it only reports that.
	 */
	private void testAPDataDownload() {
		String RTBDaddress = TPMGlobals.getLinkedRT().getRTAddress();
		if (StrUtils.hasContent(RTBDaddress)) {
			RTGetAPFiles apDownloader = new RTGetAPFiles(this);
			alert("Download start");
			alert("Unconditional");
			try {
				boolean debugEnabled;
				// Bit 8 is the AP download flag from setDebugOnOff.
				debugEnabled = AppDebug.isDebugOn(8L);
				apDownloader.retrieveAPFiles(
						RTBDaddress, 
						true, 
						Config.getInstance().AccessPoint.getSizesToSkip(),
						debugEnabled
						);
				if (debugEnabled) {
					Vector<String> debugLines = apDownloader.getDebugLines();
					if (debugLines != null && debugLines.size() > 0) {
						// The debug lines are sent and then cleared, so they are not sent twice.
						AppDebug.sendDebugData("AP Download", debugLines);
						debugLines.removeAllElements();
					}
				}
			} catch (Exception ex) {
				alert("Error: " + ex.getMessage());
			}
			// Reports the downloader's error code and collected file count, even after an
			// exception.
			Vector<APDataFile> v = apDownloader.CollectedData;
			alert("D-load ret=" + apDownloader.getErrorCode() + ", cnt=" + v.size());
		} else {
			alert("No linked RT");
		}
	}
	
	private void testDebugAVLDownload() {
		DebugAVLDownload test;
		test = new DebugAVLDownload();
		test.startTest();		
	}
	
	/**
	 * Measures free-memory changes around three 1000-float arrays and a 120-record AVLBurst,
	 * printing each change. Each array is filled from the previous one, so xp3[i] = 6·i and the
	 * printed sum is 6 × 499500 = 2997000.
	 */
	public AVLBurst testAdHoc() {
		// Array test
		int n = 1000;
		System.gc();
		long start = Runtime.getRuntime().freeMemory();
		float[] xp1 = new float[n];
		for (int i = 0; i < n; i++) {
			xp1[i] = (float)i;
		}
		
		long test1 = Runtime.getRuntime().freeMemory();
		float[] xp2 = new float[n];
		for (int i = 0; i < n; i++) {
			xp2[i] = 2 * xp1[i];
		}

		long test2 = Runtime.getRuntime().freeMemory();
		float[] xp3 = new float[n];
		for (int i = 0; i < n; i++) {
			xp3[i] = 3 * xp2[i];
		}

		long end = Runtime.getRuntime().freeMemory();
		alert("Arr Start: " + StrUtils.longToPretty(start));
		alert("Arr Test1: " + StrUtils.longToPretty(test1) + "  / " + (test1 - start));
		alert("Arr Test2: " + StrUtils.longToPretty(test2) + "  / " + (test2 - test1));
		alert("Arr End: " + StrUtils.longToPretty(end) + "  / " + (end - test2));
		
		
		long sum = 0;
		for (int i = 0; i < n; i++) {
			sum += xp3[i];
		}
		alert("sum", String.valueOf(sum));
		
		alert("-");

		
		// AVLBurst test
		System.gc();
		start = Runtime.getRuntime().freeMemory();
		AVLBurst burst = new AVLBurst();
		burst.setMaxAVLBurstRecords(120);
		// Fills the burst to its configured maximum of 120 identical records stamped with the
		// current time.
		for (int i = 0; i < burst.getMaxAVLBurstRecords(); i++) {
			burst.add(new AVLData(new DTDateTime(), 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, "3454345", ""));
		}
		
		System.gc();
		end = Runtime.getRuntime().freeMemory();
		alert("AVLBurst mem: "+(end-start));
		
		return burst;
	}
	
	/**
	 * Shows the id of the last HOS rules recorded in the events log.
	 */
	private void tempTest() {
		EventsLog el = TPMGlobals.getEventsLog();
		showErrorMessage("Last rules: " + el.getLastHOSRulesID());
	}
	
	/**
	 * Reads an AVL burst from the linked RT on this thread and collects every feedback code as a
	 * debug line. It then prints the lines and sends them through AppDebug. onFeedback records
	 * lines only after startTest has created the vector.
	 */
	class DebugAVLDownload implements iFeedbackSink {
		
		Vector<String> m_debugLines;
		
		public void startTest() {
			String RTBDaddress;
			m_debugLines = new Vector<String>();
			RTGetAVLData reader = new RTGetAVLData(this);
			reader.setAVLBurstSendDelay(Config.getInstance().RealTime.getAVLBurstSendRTDelay());
			RTBDaddress = TPMGlobals.getLinkedRT().getRTAddress();
			reader.retrieveAVLBurst(RTBDaddress, true);

			String line;
			for (Enumeration<String> e = m_debugLines.elements(); e.hasMoreElements();) {
				line = e.nextElement();
				alert(line);
			}
			alert("Done");
			AppDebug.sendDebugData("RTGetAVLData", m_debugLines);
		}
		
		@Override
		public int onFeedback(int reqType, String reqCode, boolean ok, Object result) {
			if (m_debugLines != null) {
				if (reqCode != null) {
					m_debugLines.addElement(reqCode);
				}
			}
			return 0;
		}
	}	
	
	/**
	 * Sets the global send-URL index to serverNum before starting the trip worker, so that index
	 * stays in effect afterwards. The wait screen names the selected URL, and onFeedback routes a
	 * COM_TRIP_SCHEDULE completion to postProcessRetrieveTripSchedule.
	 */
	private void testTripsRequest(int serverNum) {
		Log.v(LOG_TAG, "Diag i=" + String.valueOf(serverNum));
		HttpSettings.setSendUrlIndex(serverNum);
		RetrieveTripScheduleWorker retrieveTripSchedule;
		retrieveTripSchedule = new RetrieveTripScheduleWorker(this, "2222");
		retrieveTripSchedule.execute();
		showWaitScreen(null, "Testing " + HttpSettings.getSendUrl(), "Requesting TRIPS...", REQUEST_WAIT_SCREEN);
	}	
	
	/**
	 * Builds a file of size bytes and stores it as an AP data file: bytes 0-14 hold 1-15, and
	 * every seventh byte from index 15 holds 5. For 100000 that is 14284 fives. size must be at
	 * least 15, since the first loop always writes indices 0-14.
	 */
	private void makeBigBigFile(int size) {
		alert("Requested size: " + size + "B.");
		byte[] bytes = new byte[size];
		for (int i = 0; i < 15; i++) {
			bytes[i] = (byte)(i + 1);
		}
		for (int i = 15; i < size; i+=7) {
			bytes[i] = 5;
		}
		APDataFile file = new APDataFile(1, bytes, new DTDateTime());
		if (file != null) {
			APDataStorage.add(file);
			listAPFiles();
		}
	}	
	
	/**
	 * Flips Bluetooth roaming in the Shell config and reads it back for display.
	 */
	private void toggleRoaming() {
		boolean r = !Config.getInstance().Shell.isBTRoamingAllowed();
		Config.getInstance().Shell.setBTRoamingAllowed(r);
		alert("Roaming is now ", (Config.getInstance().Shell.isBTRoamingAllowed() ? "ON" : "off"));
	}	
	
	/**
	 * Flips the global network-allowed flag and reads it back. With no provider, nothing is shown.
	 */
	private void toggleNetworkAvailability() {
		NetworkConditions nc = TPMGlobals.getNetworkConditionsProvider();
		if (nc != null) {
			boolean r = !nc.isNetworkAllowed();
			nc.setNetworkAllowed(r);
			alert("Network is now ", (nc.isNetworkAllowed() ? "ON" : "off"));
		}
	}	
	
	/**
	 * Flips the global force-restart flag and reads it back for display.
	 */
	private void toggleForceRestart() {
		boolean r = !TPMGlobals.isForceRestart();
		TPMGlobals.setForceRestart(r);
		alert("Force Restart is now ", (TPMGlobals.isForceRestart() ? "ON" : "off"));
	}	
	
	/**
	 * Flips DTDateTime time correction and reads it back for display.
	 */
	private void toggleTimeCorrection() {
		boolean r = !DTDateTime.isEnableTimeCorrection();
		DTDateTime.setEnableTimeCorrection(r);
		alert("Time Correction is now ", (DTDateTime.isEnableTimeCorrection() ? "ON" : "off"));
	}	
	
	/**
	 * Flips the monotonic-clock setting, passing false as the setter's second argument, and reads
	 * it back.
	 */
	private void toggleMonotonicRtcTime() {
		boolean f = !DTDateTime.isUseMonotonicClock();
		DTDateTime.setUseMonotonicClock(f, false);
		alert("Monotonic time is now ", (DTDateTime.isUseMonotonicClock() ? "ON" : "off"));
	}		
	
	/**
	 * Shows the send URL before and after advancing to the next configured one.
	 */
	private void nextHttpUrl() {
		alert("Was");
		alert(HttpSettings.getSendUrl());
		HttpSettings.useNextSendURL();
		alert("-");
		alert("Is");
		alert(HttpSettings.getSendUrl());
	}	
	
	/**
	 * Shows the UDP URL before and after advancing to the next configured one.
	 */
	private void nextUdpUrl() {
		alert("Was");
		alert(HttpSettings.getUdpUrl());
		HttpSettings.useNextUdpUrl();
		alert("-");
		alert("Is");
		alert(HttpSettings.getUdpUrl());
	}
	
	/**
	 * Builds a menu of the four static AVLData simulation flags with their current state. Clicking
	 * one starts a child that flips that flag and rebuilds this menu.
	 */
	private void showAVLSimulState() {
		alert("RangeTest simulation");
		alert("Select item to toggle");
		alert("-");
		addMenuLine(MNU_TOGGLE_SIMUL_GPS_LOC, "Location=" + (AVLData.SimulateGPSLoc ? "ON" : "off"));
		addMenuLine(MNU_TOGGLE_SIMUL_GPS_SPEED, "GPS speed=" + (AVLData.SimulateGPSSpeed ? "ON" : "off"));
		addMenuLine(MNU_TOGGLE_SIMUL_ECM_SPEED, "ECM speed=" + (AVLData.SimulateECMSpeed ? "ON" : "off"));
		addMenuLine(MNU_TOGGLE_SIMUL_ECM_ODOM, "Odometer=" + (AVLData.SimulateECMOdom ? "ON" : "off"));
	}
	
	/**
	 * Each toggle flips one static flag and then lists all four flags again, so the page shows the
	 * new state.
	 */
	private void toggleAVLSimulGPSLoc() {
		AVLData.SimulateGPSLoc = !AVLData.SimulateGPSLoc;
		showAVLSimulState();
	}
	
	private void toggleAVLSimulGPSSpeed() {
		AVLData.SimulateGPSSpeed = !AVLData.SimulateGPSSpeed;
		showAVLSimulState();
	}
		
	private void toggleAVLSimulECMSpeed() {
		AVLData.SimulateECMSpeed = !AVLData.SimulateECMSpeed;
		showAVLSimulState();
	}	
		
	private void toggleAVLSimulECMOdom() {
		AVLData.SimulateECMOdom = !AVLData.SimulateECMOdom;
		showAVLSimulState();
	}
	
	/**
	 * Prints the DriverSessionState store as text lines after a line count.
	 */
	private void showLastSavedState() {
		String line;
		Vector<String> state = RecStoreUtils.readTextStorage("DriverSessionState");
		alert("Saved state size", String.valueOf(state.size()));
		for (Enumeration<String> e = state.elements(); e.hasMoreElements();) {
			line = e.nextElement();
			alert(line);
		}
	}	
	
	/**
	 * Prints the Fleet store as text lines after a line count.
	 */
	private void showFleetFromStore() {
		String line;
		Vector<String> states = RecStoreUtils.readTextStorage("Fleet");
		alert("Stored fleet size", String.valueOf(states.size()));
		for (Enumeration<String> e = states.elements(); e.hasMoreElements();) {
			line = e.nextElement();
			alert(line);
		}
	}			
	
	/**
	 * Starts ReadAVLBurstWorker for the linked RT, or for the fallback address when none is
	 * linked, and shows the wait screen. onFeedback routes its completion to
	 * postProcessReadAVLBurstWorker.
	 */
	private void downloadAVLBurst() {
		String RTBDaddress;
		RTBDaddress = TPMGlobals.getLinkedRT().getRTAddress();
		if (StrUtils.isEmpty(RTBDaddress)) {
			RTBDaddress = m_RTbdAddress;
		}
		ReadAVLBurstWorker readAVLBurst = new ReadAVLBurstWorker(this, RTBDaddress);
		readAVLBurst.execute();
		showWaitScreen(null, "Read AVL burst", "Please wait...", REQUEST_WAIT_SCREEN);
	}
	
	/**
	 * Temporarily sets the storage chunk limit to sizeLimit, so fixTooBigFiles works with that
	 * limit, then restores the previous limit. The printed count is the number of files
	 * fixTooBigFiles reports as affected.
	 */
	private void chopAPFiles(int sizeLimit) {
		int max = APDataStorage.getMaxChunkSize();
		APDataStorage.setMaxChunkSize(sizeLimit);
		int cnt = APDataStorage.fixTooBigFiles();
		alert("Req. size", sizeLimit);
		alert("Chopping performed");
		alert(String.valueOf(cnt) + " file(s) affected.");
		APDataStorage.setMaxChunkSize(max);
	}
	
	/**
	 * Deletes AP-storage files and prints each name as DEL or SKIP. When forAll is false, names
	 * that isAPDataFile rejects are kept.
	 */
	private void clearAPFiles(boolean forAll)  {
		Log.v(LOG_TAG, "clearAPFiles = " + String.valueOf(forAll));
		String name;
		alert("Clear AP files");
		Vector<String> fileNames = APDataStorage.listFiles();
		if (fileNames.size() > 0) {
			alert("# of files", fileNames.size());
			for (Enumeration<String> e = fileNames.elements(); e.hasMoreElements();) {
				name = e.nextElement();
				if (!forAll && !APDataStorage.isAPDataFile(name)) {
					alert("SKIP", name);
				} else {
					alert("DEL", name);
					APDataStorage.del(name);
				}
			}
		} else {
			alert("No AP files found");
		}
	}		
	
	/**
	 * Calls clearStores(7) and shows its '|'-separated report one piece per line, numbered from 0.
	 * If an exception is thrown, its message is shown instead.
	 */
	private void tweakClearStores() {
		try {
			String[] str = StrUtils.split(EventsStorage.getInstance().clearStores(7), m_divider);
			for(int i = 0; i < str.length; i++) {
				alert(i, str[i]);
			}
		} catch (Exception e) {
			alert(e.getMessage());
		}
	}
	
	/**
	 * Shows the send URL before and after flipping the HTTP debugging flag.
	 */
	private void tweakToggleSendToDebugUrl() {
		alert("was", HttpSettings.getSendUrl());
		HttpSettings.setHttpDebuggingOn(!HttpSettings.isHttpDebuggingOn());
		alert("is", HttpSettings.getSendUrl());
	}	
	
	/**
	 * Flips the RealTime module's active state in the Config and reads it back for display.
	 */
	private void tweakToggleRealTimeModule() {
		Config cfg = Config.getInstance();
		boolean newState;
		newState = !cfg.RealTime.isActive();
		cfg.RealTime.setActive(newState);
		alert("Module RealTime", (cfg.RealTime.isActive() ? "ON" : "OFF"));
	}
	
	/**
	 * Removes the last event from the shared in-memory events log.
	 */
	private void tweakDeleteLastEvent() {
		m_mevLog.removeLastEvent();
		alert("Done.");
	}
}
