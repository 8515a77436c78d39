/*
 * Shows a menu of diagnostic and maintenance actions and turns each chosen action into a result
 * screen. A tap is routed by item id to an action method. Quick actions run at once and report
 * back through sendFeedback. Network actions start a worker, show a wait screen and report later
 * through onFeedback. Each process...Feedback method fills the shared m_msgList and opens a list
 * or message screen under its own request code. onActivityResult then either repeats the action on
 * a retry result or finishes this activity after setting a matching result code.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Http.HttpState;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Http.RetrievedTripSchedule;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.SysLogSendResults;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTDiscovery;
import com.BRADALOR.Lib.RT.RTDetInfo;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.SysLogItem;
import com.BRADALOR.Lib.SystemState;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.DriverSessionState;
import com.BRADALOR.tpMobile.Worker.DiscoverTruckWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveFleetWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveRTInfoWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveTripScheduleWorker;
import com.BRADALOR.tpMobile.Worker.SendPingWorker;
import com.BRADALOR.tpMobile.Worker.SendSystemLogWorker;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * The menu is rebuilt on every resume, so enabled states and the Bluetooth save label follow the
 * current settings each time this screen comes back to the front.
 */
public class AdvancedOptionActivity extends BaseTPMobileActivity
	implements AdapterView.OnItemClickListener, iFeedbackSink {
    /**
     * Intent extra read once in initialize; it holds MODE_SHELL or MODE_HOS, and a missing extra
     * or missing extras bundle falls back to MODE_SHELL.
     */
    public static final String KEY_MODE 				= "com.BRADALOR.tpMobile.Common.Forms.mode";
    public static final int	   MODE_SHELL				= 0;
    public static final int	   MODE_HOS					= 1;
    /**
     * Joins a prompt to its value when lines are built, and is also the pattern used to split HTTP
     * diagnostic strings back into prompt and value, so both sides must keep the same text.
     */
    private static final String TEXT_DIVIDER 			= ": ";
    
	/**
	 * Tags for actions that report through sendFeedback and are matched in onFeedback. The worker
	 * tags compared there are literals, not these constants.
	 */
	private static final String DBG_SEND_PENDING_DATA_NOW = "sendpendingdata";
	private static final String DBG_DOWNLOAD_RT 		  = "downloadrt";
	private static final String DBG_SYSTEM_STATE 		  = "systemstate";
	private static final String DBG_BT_SAVE				  = "btsave";
	private static final String DBG_HTTP_RESULT			  = "httpresult";
	private static final String DBG_EXPLAIN_BEEP 		  = "explainbeep";
	private static final String DBG_SYSTEM_LOG			  = "syslog";

	/**
	 * Ids stored in each OptionListItem and switched on in onItemClick. Rows are matched by these
	 * ids, not by position, because the set of rows changes with mode and config.
	 */
	private static final int OPT_ADV_SEND_PING				= 0;
	private static final int OPT_ADV_DISCOVER_TRUCK			= 1;
	private static final int OPT_ADV_DOWNLOAD_RT			= 2;
	private static final int OPT_ADV_SEND_PENDING_DATA_NOW	= 3;
	private static final int OPT_ADV_SYSTEM_STATE			= 4;
	private static final int OPT_ADV_BT_SAVE				= 5;
	private static final int OPT_ADV_HTTP_RESULT			= 6;
	private static final int OPT_ADV_SYSTEM_LOG				= 7;
	private static final int OPT_ADV_EXPLAIN_BEEP			= 8;
	private static final int OPT_ADV_REFRESH_TRIP			= 9;
	private static final int OPT_ADV_RT_INFO				= 10;
	private static final int OPT_ADV_REFRESH_FLEET			= 11;

	/**
	 * Request codes for the screens this activity opens; each must stay distinct so
	 * onActivityResult can route a returning screen to its action.
	 */
	private static final int REQUEST_SEND_PING				= 61600;
	private static final int REQUEST_DISCOVER_TRUCK			= 61601;
	private static final int REQUEST_DOWNLOAD_RT			= 61602;
	private static final int REQUEST_SEND_PENDING_DATA_NOW	= 61603;
	private static final int REQUEST_SYSTEM_STATE			= 61604;
	private static final int REQUEST_BT_SAVE				= 61605;
	private static final int REQUEST_HTTP_RESULT			= 61606;
	private static final int REQUEST_SYSTEM_LOG				= 61607;
	private static final int REQUEST_EXPLAIN_BEEP			= 61608;
	private static final int REQUEST_REFRESH_TRIP			= 61609;
	private static final int REQUEST_SEND_SYSTEM_LOG		= 61610;
	private static final int REQUEST_WAIT_SCREEN			= 61611;
	private static final int REQUEST_RT_INFO				= 61612;
	private static final int REQUEST_REFRESH_FLEET			= 61613;

	/**
	 * Result codes passed to setResult before this activity finishes, one per action screen, so
	 * the caller can tell which screen closed it.
	 */
	public static final int RESULT_SEND_PING_OK				= 61857;
	public static final int RESULT_DISCOVER_TRUCK_OK		= 61858;
	public static final int RESULT_DOWNLOAD_RT_OK			= 61859;
	public static final int RESULT_SEND_PENDING_DATA_NOW_OK	= 61860;
	public static final int RESULT_SYSTEM_STATE_OK			= 61861;
	public static final int RESULT_BT_SAVE_OK				= 61862;
	public static final int RESULT_HTTP_RESULT_OK			= 61863;
	public static final int RESULT_SYSTEM_LOG_OK			= 61864;
	public static final int RESULT_EXPLAIN_BEEP_OK			= 61865;
	public static final int RESULT_REFRESH_TRIP_OK			= 61866;
	public static final int RESULT_SEND_SYSTEM_LOG_OK		= 61867;
	public static final int RESULT_WAIT_SCREEN_OK			= 61868;
	public static final int RESULT_RT_INFO_OK				= 61869;
	public static final int RESULT_REFRESH_FLEET_OK			= 61870;
	public static final int RESULT_CHANGE_LOCALE			= 61871;

    /**
     * Either MODE_SHELL or MODE_HOS; it picks label variants and which optional rows appear.
     */
    private int m_mode;
    private EventsLog m_mevLog;
    /**
     * Backing list of the adapter, so it is cleared and refilled in place rather than replaced; a
     * new list object would leave the adapter showing stale rows.
     */
    private List<OptionListItem> m_optList;
    private OptionListAdapter m_OptionListAdapter;
    /**
     * Result lines shared by every action: most actions clear it first, append lines, then hand it
     * to a list screen or join it into message text.
     */
    private Vector<OptionListItem> m_msgList;
    private BroadcastReceiver m_receiver;
    /**
     * Each worker field holds its worker only while it runs: it is set when started, cleared in
     * onFeedback after its result is handled, and cancelled when the wait screen returns.
     */
    private SendPingWorker      m_sendPingWorker;
    private DiscoverTruckWorker m_discoverWorker;
    private SendSystemLogWorker	m_sendSysLogWorker;
    private RetrieveTripScheduleWorker m_retrieveTripWorker;
    private RetrieveRTInfoWorker m_readRTInfoWorker;
    private RetrieveFleetWorker  m_retrieveFleetWorker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_layout);
        // Must run before onResume, which uses the list and adapter that initialize creates.
        initialize();
    }
    
    @Override
    protected void onResume() {	
    	super.onResume();
    	
    	// Refilling the menu here rather than in onCreate lets enabled states, such as unsent
    	// data, reflect changes made while another screen was on top.
    	initOptionList();
    	
    	m_OptionListAdapter.notifyDataSetChanged();
    }    		
    
	@Override
	protected void onDestroy() {  
		super.onDestroy();
		if (null != m_receiver)
			unregisterReceiver(m_receiver);
		// Closes any wait screen still open so it does not outlive the activity whose workers it
		// was covering.
		finishActivity(REQUEST_WAIT_SCREEN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays true unless the returning screen asked for a retry or was the wait screen; any
		// true value ends this activity below. Request codes with no case here, such as
		// REQUEST_SEND_SYSTEM_LOG, also leave it true and finish without a setResult call.
		boolean cancel = true;
		switch (requestCode) {
			case REQUEST_SEND_PING:
				setResult(RESULT_SEND_PING_OK);
				// Only result code 61809 repeats the ping; any other result code closes this
				// activity.
				if (resultCode == 61809) {
					sendPING();
					cancel = false;
				}
				break;
			case REQUEST_DISCOVER_TRUCK:
				setResult(RESULT_DISCOVER_TRUCK_OK);
				// Discovery is repeated on either RESULT_OK or 61809, unlike most other cases,
				// which accept one of them.
				if (resultCode == RESULT_OK || resultCode == 61809) {
					discover();
					cancel = false;
				}
				break;
			case REQUEST_DOWNLOAD_RT:
				setResult(RESULT_DOWNLOAD_RT_OK);
				break;
			case REQUEST_SEND_PENDING_DATA_NOW:
				setResult(RESULT_SEND_PENDING_DATA_NOW_OK);
				break;
			case REQUEST_SYSTEM_STATE:
				setResult(RESULT_SYSTEM_STATE_OK);
				break;
			case REQUEST_BT_SAVE:
				setResult(RESULT_BT_SAVE_OK);
				break;
			case REQUEST_HTTP_RESULT:
				setResult(RESULT_HTTP_RESULT_OK);
				// The Refresh button on the HTTP result list returns RESULT_OK, which rebuilds the
				// list from the latest results instead of closing.
				if (resultCode == RESULT_OK) {
					showLastHttpResults();
					cancel = false;
				}
				break;
			case REQUEST_SYSTEM_LOG:
				setResult(RESULT_SYSTEM_LOG_OK);
				// The Send button on the system log list returns RESULT_OK, which starts uploading
				// the log.
				if (resultCode == RESULT_OK) {
					sendSysLog();
					cancel = false;
				}
				break;
			case REQUEST_EXPLAIN_BEEP:
				setResult(RESULT_EXPLAIN_BEEP_OK);
				break;
			case REQUEST_REFRESH_TRIP:
				setResult(RESULT_REFRESH_TRIP_OK);
				if (resultCode == 61809) {
					refreshTripSchedule();
					cancel = false;
				}
				break;
			case REQUEST_RT_INFO:
				setResult(RESULT_RT_INFO_OK);
				if (resultCode == 61809) {
					readRTInfo();
					cancel = false;
				}
				break;
			case REQUEST_REFRESH_FLEET:
				setResult(RESULT_REFRESH_FLEET_OK);
				if (resultCode == 61809) {
					refreshFleet();
					cancel = false;
				}
				break;
			// The wait screen returned, so any worker still held is cancelled. The activity stays
			// open because a worker that already reported has cleared its field and its result
			// screen is taking over.
			case REQUEST_WAIT_SCREEN:
				setResult(RESULT_WAIT_SCREEN_OK);
				if (m_sendPingWorker != null)
					m_sendPingWorker.cancel(true);
				if (m_discoverWorker != null)
					m_discoverWorker.cancel(true);
				if (m_sendSysLogWorker != null)
					m_sendSysLogWorker.cancel(true);
				if (m_retrieveTripWorker != null)
					m_retrieveTripWorker.cancel(true);
				if (m_readRTInfoWorker != null)
					m_readRTInfoWorker.cancel(true);
				if (m_retrieveFleetWorker != null)
					m_retrieveFleetWorker.cancel(true);
				cancel = false;
				break;
		}
		if (cancel)
			finish();
	}
	@Override
	public int onFeedback(int source, String tag, boolean success, Object info) {
		int err = 0;
		// sendFeedback in this class always passes source 4; feedback from any other source than 4
		// or 6 is ignored, and the return value is always 0.
		if (source == 4 || source == 6) {
			if (tag.equals("sendping")) {
				processSendPINGFeedback(success, info);
				// The field is cleared only after the handler has closed the wait screen, so a
				// wait-screen result arriving later finds no worker to cancel.
				m_sendPingWorker = null;
			} else if (tag.equals("com.BRADALOR.tpMobile.Worker.discovertruck")) {
				processDiscoverTruckFeedback(success, info);
				m_discoverWorker = null;
			} else if (tag.equals(DBG_DOWNLOAD_RT)) {
				processDownloadRTFeedback(success, info);
			} else if (tag.equals(DBG_SEND_PENDING_DATA_NOW)) {
				processSendPendingDataNowFeedback(success, info);
			} else if (tag.equals(DBG_SYSTEM_STATE)) {
				processSystemStateFeedback(success, info);
			} else if (tag.equals(DBG_BT_SAVE)) {
				processBTSaveFeedback(success, info);
			} else if (tag.equals(DBG_HTTP_RESULT)) {
				processHttpResultFeedback(success, info);
			} else if (tag.equals(DBG_SYSTEM_LOG)) {
				processSystemLogFeedback(success, info);
			} else if (tag.equals("sendsyslog")) {
				processSendSystemLogFeedback(success, info);
				m_sendSysLogWorker = null;
			} else if (tag.equals(DBG_EXPLAIN_BEEP)) {
				processExplainBeepFeedback(success, info);
			} else if (tag.equals("COM_TRIP_SCHEDULE")) {
				processRetrieveTripScheduleFeedback(success, info);
				m_retrieveTripWorker = null;
			} else if (tag.equals("RT info")) {
				processRetrieveRTInfoFeedback(success, info);
				m_readRTInfoWorker = null;
			} else if (tag.equals("fleet")) {
				processRefreshFleetFeedback(success, info);
				m_retrieveFleetWorker = null;
			}
		} 
		return err;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Guards against a click on a row index beyond the menu list, which is rebuilt on every
		// resume.
		if (position < m_optList.size()) {
			OptionListItem item = m_optList.get(position);
			int itemId = item.getItemId();
			switch (itemId) {
				case OPT_ADV_SEND_PING:
					sendPING();
					break;
				case OPT_ADV_DISCOVER_TRUCK:
					discover();
					break;
				case OPT_ADV_DOWNLOAD_RT:
					downloadRT();
					break;
				case OPT_ADV_SEND_PENDING_DATA_NOW:
					sendPendingDataNow();
					break;
				case OPT_ADV_SYSTEM_STATE:
					showSystemState();
					break;
				case OPT_ADV_BT_SAVE:
					toggleBTSaveMode();
					break;
				case OPT_ADV_HTTP_RESULT:
					showLastHttpResults();
					break;
				case OPT_ADV_SYSTEM_LOG:
					showSysLog();
					break;
				case OPT_ADV_EXPLAIN_BEEP:
					explainLastSounds();
					break;
				case OPT_ADV_REFRESH_TRIP:
					refreshTripSchedule();
					break;
				case OPT_ADV_RT_INFO:
					readRTInfo();
					break;
				case OPT_ADV_REFRESH_FLEET:
					refreshFleet();
					break;
			}			
		}
	}
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initialize() {
    	Bundle data = getIntent().getExtras();
    	// getExtras returns null when the intent carries no extras, so that case defaults to shell
    	// mode too.
    	if (data != null)
    		m_mode = data.getInt(KEY_MODE, MODE_SHELL);
    	else
    		m_mode = MODE_SHELL;
    	m_mevLog = TPMGlobals.getEventsLog(); 	
    	m_msgList = new Vector<OptionListItem>();
    	m_optList = new ArrayList<OptionListItem>();
    	View view = findViewById(R.id.gradient_overlay);
    	// Dithering the overlay background smooths banding in the gradient; the overlay is
    	// optional in the layout, so a missing view is skipped.
    	if (view != null)
    		view.getBackground().setDither(true);
		TextView tvTitle = (TextView) findViewById(R.id.list_title);
		tvTitle.setText(getString(R.string.advanced_option_title));
		ListView optionList = (ListView) findViewById(R.id.list);
		// The overscroll header and footer setters exist only from Gingerbread on, hence the
		// runtime SDK check alongside the TargetApi annotation.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			optionList.setOverscrollHeader(null);
			optionList.setOverscrollFooter(null);
			}
       	// The adapter keeps a reference to m_optList, which is still empty here; initOptionList
       	// fills it on resume and notifyDataSetChanged redraws it.
       	m_OptionListAdapter = new OptionListAdapter(this,
       											    R.layout.common_list_item,
       											    android.R.id.text1,
       											    m_optList);
       	optionList.setAdapter(m_OptionListAdapter);
       	optionList.setOnItemClickListener(this);    	
    }
    private void initOptionList() {
    	// Ten rows are always added; the Bluetooth save row adds one only in shell mode and the
    	// trip refresh row adds one only in HOS mode, so either mode shows ten or eleven rows.
    	m_optList.clear();
    	m_optList.add(new OptionListItem(OPT_ADV_SEND_PING, 
    									 getString(R.string.advanced_option_send_ping)));
    	if (m_mode == MODE_HOS) {
    		m_optList.add(new OptionListItem(OPT_ADV_DISCOVER_TRUCK, 
    			 							 getString(R.string.advanced_option_discover_trucks_hos)));    		    		
    	} else {
    		m_optList.add(new OptionListItem(OPT_ADV_DISCOVER_TRUCK, 
					 						 getString(R.string.advanced_option_discover_trucks)));
    	}
    	OptionListItem item = new OptionListItem(OPT_ADV_DOWNLOAD_RT, 
								 getString(R.string.advanced_option_download_now));
    	// The row stays visible but disabled when the access point is not active; downloadRT still
    	// checks the same flag itself.
    	item.setEnabled(Config.getInstance().AccessPoint.isActive());
    	m_optList.add(item);
    	item = new OptionListItem(OPT_ADV_SEND_PENDING_DATA_NOW, 
    							  getString(R.string.advanced_option_send_pendind_data_now));
    	HttpState hs = new HttpState();
    	item.setEnabled(hs.hasUnsentData());
    	m_optList.add(item);
    	if (m_mode == MODE_HOS) {
           	m_optList.add(new OptionListItem(OPT_ADV_SYSTEM_STATE, 
											 getString(R.string.advanced_option_system_state_hos)));    		
    	} else {
           	m_optList.add(new OptionListItem(OPT_ADV_SYSTEM_STATE, 
											 getString(R.string.advanced_option_system_state)));
    	}    		
    	// The row appears when the shell config enables Bluetooth save or when save mode is
    	// already on, so the user can always switch it off again. Its label shows the current
    	// state, for example the on text while save mode is active.
    	if (m_mode == MODE_SHELL && 
    			(Config.getInstance().Shell.getBtSave() != 0 || TPMGlobals.isBluetoothSaveOn())) {
	    	int strTurnValueId = TPMGlobals.isBluetoothSaveOn() ? 
	    						 R.string.advanced_option_on	: R.string.advanced_option_off;
	    	m_optList.add(new OptionListItem(OPT_ADV_BT_SAVE, 
					MessageFormat.format(getString(R.string.advanced_option_bt_save), 
										 getString(strTurnValueId))));    		    		
    	}
    	m_optList.add(new OptionListItem(OPT_ADV_HTTP_RESULT, 
    					                 getString(R.string.advanced_option_http_result)));
    	m_optList.add(new OptionListItem(OPT_ADV_SYSTEM_LOG, 
		                 				 getString(R.string.advanced_option_system_log)));
    	m_optList.add(new OptionListItem(OPT_ADV_EXPLAIN_BEEP,
    									 getString(R.string.advanced_option_explain_beeps)));
    	m_optList.add(new OptionListItem(OPT_ADV_RT_INFO,
    									 getString(R.string.advanced_option_rt_info)));
    	m_optList.add(new OptionListItem(OPT_ADV_REFRESH_FLEET, 
				 						 getString(R.string.advanced_option_refresh_fleet)));
    	// Added last, so it appears at the bottom although its id is 9.
    	if (m_mode == MODE_HOS && Config.getInstance().TripSchedule.isActive()) {
    		m_optList.add(new OptionListItem(OPT_ADV_REFRESH_TRIP, 
    						getString(R.string.advanced_option_refresh_trip)));
    	}
    }
    private void sendPING() {
		m_sendPingWorker = new SendPingWorker(this);
		// The worker is started before the wait screen is opened; its feedback closes that screen
		// with finishActivity(REQUEST_WAIT_SCREEN).
		m_sendPingWorker.execute();
		showWaitScreen(null, 
			 		   getString(R.string.advanced_option_send_ping_title),
		     		   getString(R.string.advanced_option_send_ping_msg),
		     		   REQUEST_WAIT_SCREEN);    	
    }
    private void discover() {
    	// Cleared here because a failed discovery still shows m_msgList, which should then be
    	// empty rather than hold lines from an earlier action.
    	clearMsgList();
		m_discoverWorker = new DiscoverTruckWorker(this, 60);
		m_discoverWorker.execute(false);
		showWaitScreen(null, 
					   getString(R.string.advanced_option_discover_trucks_title),
					   getString(R.string.advanced_option_discover_trucks_msg),
					   REQUEST_WAIT_SCREEN);    	
    }
    private void downloadRT() {
    	if (Config.getInstance().AccessPoint.isActive())
    		TPMGlobals.downloadAPDataNow();
    	// Reports synchronously through onFeedback: success is the access point flag, so an
    	// inactive access point triggers no download and leads to the warning screen.
    	sendFeedback(this, DBG_DOWNLOAD_RT, 
    				 Config.getInstance().AccessPoint.isActive());
    }
    private void sendPendingDataNow() {
    	TPMGlobals.sendPendingDataASAP();
    	// Always reports success, since the send is only scheduled and no outcome is awaited.
    	sendFeedback(this, DBG_SEND_PENDING_DATA_NOW, true);
    }
    private void showSystemState() {
    	clearMsgList();
    	// Each line pairs a label with the state label of one indicator index; spannable is true
    	// so the value part after the divider is coloured.
    	appendToList(getString(R.string.advanced_option_system_state_engine_ecm),
       			 	 SystemState.getStateLabel(SystemState.getIndicatorState(3)),
       			 	 true);
    	appendToList(getString(R.string.advanced_option_system_state_bluetooth_conn),
       			 	 SystemState.getStateLabel(SystemState.getIndicatorState(1)),
       			 	 true);
    	appendToList(getString(R.string.advanced_option_system_state_network_access),
       			 	 SystemState.getStateLabel(SystemState.getIndicatorState(0)),
       			 	 true);
    	appendToList(getString(R.string.advanced_option_system_state_rt_download),
       			 	 SystemState.getStateLabel(SystemState.getIndicatorState(4)),
       			 	 true);
    	appendToList(getString(R.string.advanced_option_system_state_gps),
       			 	 SystemState.getStateLabel(SystemState.getIndicatorState(2)),
       			 	 true);
    	sendFeedback(this, DBG_SYSTEM_STATE, true);    	
    }
    private void toggleBTSaveMode() {
    	// Flips the mode, then reads it back; when it is now off, AVL data is downloaded at once.
    	// The feedback screen reports the new state.
    	TPMGlobals.setBluetoothSaveMode(!TPMGlobals.isBluetoothSaveOn());
    	if (!TPMGlobals.isBluetoothSaveOn()) {
    		TPMGlobals.downloadAVLDataNow();
    	}
    	sendFeedback(this, DBG_BT_SAVE, true);    	
    }
    private void showLastHttpResults() {
    	clearMsgList();
    	// The first line is the section title on its own.
    	appendToList(getString(R.string.advanced_option_http_result));
    	if (HttpTPMSend.LastHttpResults != null) {
    		Vector<String> diagList = HttpTPMSend.LastHttpResults.getDiagStrings();
    		// Fewer than eight diagnostic strings yields only the title line. Otherwise entries 0
    		// to 8 are split into prompt and value, and from 9 on lines are shown as they are.
    		if (diagList != null && diagList.size() >= 8) {
    			String[] parts;
    			int i;
    			for (i = 0; i < 8; i++) {
					// The value is taken by substring after the first divider rather than from
					// parts[1], so later dividers stay in the value. For example "Code: 200: OK"
					// gives prompt "Code" and value "200: OK". An entry with no divider has one
					// part and is skipped.
					parts = TextUtils.split(diagList.get(i), TEXT_DIVIDER);
					if (parts.length > 1)
    					appendToList(parts[0], 
    							 diagList.get(i).substring(parts[0].length() + TEXT_DIVIDER.length()),
    							 true);
    			}
    			// Index 8 is split like the first eight; every later index is appended as plain
    			// text.
    			for (i = 8; i < diagList.size(); i++) {
    				if (i == 8) {
    					parts = TextUtils.split(diagList.get(i), TEXT_DIVIDER);
    					if (parts.length > 1)
    						appendToList(parts[0], 
    									 diagList.get(i).substring(parts[0].length() + TEXT_DIVIDER.length()),
    									 true);    					
    				} else
    					appendToList(diagList.get(i));
    			}
    		}
    	} else {
    		// When no results exist yet, a single line shows the results label with the null text
    		// in parentheses.
    		appendToList(getString(R.string.advanced_option_results), 
    					 "(" + getString(R.string.advanced_option_null) + ")");
    	}
    	sendFeedback(this, DBG_HTTP_RESULT, true);
    }
    private void showSysLog() {
    	clearMsgList();
    	int cnt = SysLog.size();
    	// The item count comes first; each entry follows, labelled by its zero-based index and
    	// formatted with the "h:mm" time pattern.
    	appendToList(getString(R.string.advanced_option_system_log_item_count),
    				 String.valueOf(cnt));
    	for (int i = 0; i < cnt; i++) {
    		SysLogItem item = SysLog.elementAt(i);
    		appendToList(String.valueOf(i), item.toString("h:mm"));
    	}
    	sendFeedback(this, DBG_SYSTEM_LOG, true);    	
    }
    private void sendSysLog() {
		m_sendSysLogWorker = new SendSystemLogWorker(this);
		m_sendSysLogWorker.execute();
		showWaitScreen(null, 
				 	   getString(R.string.advanced_option_system_log_title),
				 	   getString(R.string.advanced_option_send_system_log_msg),
				 	   REQUEST_WAIT_SCREEN);    		    	
    }
    private void explainLastSounds() {
    	clearMsgList();
    	Vector<String> lines = TPMGlobals.getBeepsReasons().getLastBeepsReasons();
    	// Appending is null-safe; a null or empty list leaves m_msgList empty and success false,
    	// which leads to the warning screen.
    	appendToList(lines);
    	boolean success = false;
    	if (lines != null) {
    		if (lines.size() == 0) {
    			success = false;
    		} else {
    			success = true;
    			// Each non-empty reason line is also copied into the system log after one start
    			// marker, so the explanation can be uploaded later.
    			SysLog.add("Beep Start", "Beep");
    			for(String line : lines) {
    				if (!TextUtils.isEmpty(line))
    					SysLog.add("Beep Line", line);
    			}
    		}
    	}
    	sendFeedback(this, DBG_EXPLAIN_BEEP, success);    	
    }
    private void refreshTripSchedule() {
    	// A failure while creating or starting the worker is only logged; the wait screen is still
    	// shown afterwards.
    	try{
    		m_retrieveTripWorker = new RetrieveTripScheduleWorker(this, DriverSessionState.getInstance().getDriverID());
    		m_retrieveTripWorker.execute();
    	} catch (Exception ex) {
    		SysLog.add(ex, "TripRefresher.start");
    	}
		showWaitScreen(null, 
				 	   getString(R.string.advanced_option_refresh_trip_title),
				 	   getString(R.string.advanced_option_refresh_trip_msg),
				 	   REQUEST_WAIT_SCREEN);    	    	
    }
    private void readRTInfo() {
		// Reads from the address of the currently linked RT; the same address is read again when
		// the result arrives, to head the output.
		m_readRTInfoWorker = new RetrieveRTInfoWorker(this, TPMGlobals.getLinkedRT().getRTAddress());
		m_readRTInfoWorker.execute();
		showWaitScreen(null, 
				 	   getString(R.string.rt_info_title),
				 	   getString(R.string.rt_info_reading),
				 	   REQUEST_WAIT_SCREEN);    	
    }
    private void refreshFleet() {
		m_retrieveFleetWorker = new RetrieveFleetWorker(this, DriverSessionState.getInstance().getDriverID());
		m_retrieveFleetWorker.execute();
		showWaitScreen(null, 
				 	   getString(R.string.fleet_refresh_title),
				 	   getString(R.string.fleet_refreshing),
				 	   REQUEST_WAIT_SCREEN);    	
    }
    private void processSendPINGFeedback(boolean success, Object info) {
    	// The wait screen is closed first, then a success or error message with retry is shown
    	// under REQUEST_SEND_PING, and a retry result from it runs the ping again.
    	finishActivity(REQUEST_WAIT_SCREEN);
    	if (success)
			showSuccessMessageAndRetry(getString(R.string.advanced_option_send_ping_title),
									   getString(R.string.advanced_option_success), 
									   REQUEST_SEND_PING);
    	else {
    		// The failure text is the failure label, a newline, then the error code label followed
    		// by the text of info.
    		String errMsg = getString(R.string.advanced_option_failure) + "\n" + 
    						getString(R.string.advanced_option_error_code) + 
    						info.toString();
    		showErrorMessageAndRetry(getString(R.string.advanced_option_send_ping_title),
						   			 errMsg, 
						   			 REQUEST_SEND_PING);
    	}
    }
    private void processDiscoverTruckFeedback(boolean success, Object info) {
		if (success) {
			int totalTrucks = 0;
			// Two passes over the discovered addresses: the first lists ones with a fleet tractor
			// name, the second lists ones without. For example A (named T1), B (unnamed), A gives
			// "1) T1" with A below it, then "1) B", and a total of 2.
			Vector<String> msgList = BTDiscovery.DiscoveredAddresses;
			boolean add;
			String addr, name;
			Enumeration<String> e;
			clearMsgList();
			// First pass lists known trucks, second pass lists unknown devices
	    	for(int i = 1; i <= 2; i++) {
	    		// Holds the addresses seen in this pass so a repeated address is listed once. Any
	    		// address whose add flag stays true is recorded, including ones skipped by the
	    		// name test.
	    		Vector<String> addrVec = new Vector<String>();
	    		e = msgList.elements(); 
	    		int ordNum = 1;
	    		// Each pass starts with a blank line and a heading whose empty value gives a
	    		// transparent, non-spanned row.
	    		appendToList("");
	    		appendToList((i == 1) ? getString(R.string.advanced_option_trucks) : 
	    								getString(R.string.advanced_option_unknown_devices), "");
		        while (e != null && e.hasMoreElements()) {
		        	add = true;
		        	addr = e.nextElement();
		        	name = Fleet.getInstance().getTractorFullName(addr);
		        	if (i == 1) {
		        		if (!StrUtils.isEmpty(name)) {
		        			add = true;
		        			for(int k = 0;k < addrVec.size();k++) {
		        				if (addr.compareTo(addrVec.elementAt(k)) == 0)
		        					add = false;
		        			}
		        			if (add) {
		        				appendToList(String.valueOf(ordNum++) + ") " +
		        				             name, true);
		        				appendToList("    " + addr, true);
		        				// Counts known trucks and unknown devices alike.
		        				totalTrucks++;
		        			}
		        		}
		        	} else {
		        		if (StrUtils.isEmpty(name)) {
		        			add = true;
		        			for(int k = 0;k < addrVec.size();k++) {
		        				if (addr.compareTo(addrVec.elementAt(k)) == 0)
		        					add = false;
		        			}
		        			if (add) {
		        				appendToList(String.valueOf(ordNum++) + ") " +
		        							 addr, true);
		        				totalTrucks++;
		        			}
		        		}
		        	}
		    		if (add)
		    			addrVec.add(addr);
		        }
	    	}
	    	// Inserted at index 0 so the total heads the list after both passes are built.
	    	prependToList(getString(R.string.advanced_option_discovered), 
	        	 	  	  String.valueOf(totalTrucks), true);
		}
		// Runs on success and failure; a failed discovery shows the list cleared by discover()
		// with a Retry button.
		finishActivity(REQUEST_WAIT_SCREEN);
	    OptionListConfig config = new OptionListConfig(getString(R.string.advanced_option_discover_trucks_title),
	    											   m_msgList);
	    config.setButtonMode(1);
	    config.setButtonCaption(getString(R.string.btn_retry));
	    config.setClickable(false);
	    config.setShowDivider(false);
	    showListResult(config, REQUEST_DISCOVER_TRUCK);
    }
    private void processDownloadRTFeedback(boolean success, Object info) {
		// Success here is the access point flag passed by downloadRT.
		if (success)
			showSuccessMessage(getString(R.string.advanced_option_download_now_title),
							   getString(R.string.advanced_option_download_now_msg), 
							   REQUEST_DOWNLOAD_RT);
		else
			showErrorMessage(getString(R.string.advanced_option_download_now_warning_title),
							 getString(R.string.advanced_option_download_now_warning_msg), 
							 REQUEST_DOWNLOAD_RT);    	
    }
    private void processSendPendingDataNowFeedback(boolean success, Object info) {
    	// Only success shows a screen; sendPendingDataNow always reports success.
    	if (success) {
    		showSuccessMessage(getString(R.string.advanced_option_send_pendind_data_now_title),
    						   getString(R.string.advanced_option_send_pendind_data_now_msg), 
    						   REQUEST_SEND_PENDING_DATA_NOW);
    	}
    }
    private void processSystemStateFeedback(boolean success, Object info) {
    	if (success) {
    		OptionListConfig config = new OptionListConfig(getString(R.string.advanced_option_system_state_title),
    													   m_msgList);
    		config.setButtonMode(1);
    		config.setButtonCaption(getString(R.string.btn_back));
    		config.setClickable(false);
    		config.setShowDivider(false);
    		showListResult(config, REQUEST_SYSTEM_STATE);
    	}
    }
    private void processBTSaveFeedback(boolean success, Object info) {
    	if (success) {
    		// The mode is read after toggleBTSaveMode changed it, so the message states the new
    		// mode.
    		String saveMode = MessageFormat.format(getString(R.string.advanced_option_bt_save_msg),
    					 (TPMGlobals.isBluetoothSaveOn() ? 
   								   getString(R.string.advanced_option_on) :
  								   getString(R.string.advanced_option_off)));    			
    		showSuccessMessage(getString(R.string.advanced_option_bt_save_title),
    						   saveMode, 
    						   REQUEST_BT_SAVE);
    	}
    }
    private void processHttpResultFeedback(boolean success, Object info) {
    	if (success) {
    		OptionListConfig config = new OptionListConfig(getString(R.string.advanced_option_http_result_title),
    													   m_msgList);
    		config.setButtonMode(1);
    		config.setButtonCaption(getString(R.string.btn_refresh));
    		// Clickable rows with detail let each line be opened; the Refresh button returns
    		// RESULT_OK for a rebuild.
    		config.setClickable(true);
    		config.setShowDetail(true);
    		showListResult(config, REQUEST_HTTP_RESULT);
    	}    	
    }
    private void processSystemLogFeedback(boolean success, Object info) {
    	if (success) {
	    	OptionListConfig config = new OptionListConfig(getString(R.string.advanced_option_system_log_title),
	    												   m_msgList);
	    	config.setButtonMode(1);
	    	config.setButtonCaption(getString(R.string.btn_send));
	    	config.setClickable(true);
	    	config.setShowDetail(true);
	    	showListResult(config, REQUEST_SYSTEM_LOG);
    	}
    }
    private void processSendSystemLogFeedback(boolean success, Object info) {
    	// info must be a SysLogSendResults. Results 0 and 1 map to fixed messages, 2 uses the
    	// error text from the result, and any other value leaves msg null.
    	SysLogSendResults sendResult = (SysLogSendResults) info;
    	String msg = null;
    	switch (sendResult.getResult()) {
    		case 0:
    			msg = getString(R.string.advanced_option_send_system_log_success_msg);
    			break;
    		case 1:
    			msg = getString(R.string.advanced_option_send_system_log_failed_save_msg);
    			break;
    		case 2:
    			msg = sendResult.getErrorMessage();
    			break;
    	}
    	finishActivity(REQUEST_WAIT_SCREEN);
    	// Both variants use REQUEST_SEND_SYSTEM_LOG, which onActivityResult does not handle, so
    	// closing this message finishes the activity.
    	if (success)
    		showSuccessMessageAndBack(getString(R.string.advanced_option_system_log_title), 
    	      						  msg, 
    								  REQUEST_SEND_SYSTEM_LOG);    	
    	else
    		showErrorMessageAndBack(getString(R.string.advanced_option_system_log_title), 
					 			    msg, 
					 			    REQUEST_SEND_SYSTEM_LOG);    	
    }
    private void processExplainBeepFeedback(boolean success, Object info) {
    	if (success) {
    		OptionListConfig config = new OptionListConfig(getString(R.string.advanced_option_explain_beeps_title),
    													   m_msgList);
    		config.setButtonMode(1);
    		config.setButtonCaption(getString(R.string.btn_back));
    		config.setClickable(false);
    		config.setShowDivider(false);
    		showListResult(config, REQUEST_EXPLAIN_BEEP);
    	} else {
        	showErrorMessageAndBack(getString(R.string.advanced_option_explain_beeps_title),
				    				getString(R.string.advanced_option_explain_beeps_warning_msg), 
				    				REQUEST_EXPLAIN_BEEP);    		
    	}    			
    }
    private void processRetrieveTripScheduleFeedback(boolean success, Object info) {
    	// Every failure path below appends its reason to m_msgList, and the trailing "try again"
    	// line is added before the list is joined into message text.
    	clearMsgList();
    	RetrievedTripSchedule data;
    	Vector<String> lines;
    	boolean tripLoaded = false;
    	boolean processSuccess = false;
    	if (info != null) { 
    		try {
    			data = (RetrievedTripSchedule) info;
    			// Network success is checked before server success, so a network failure reports
    			// the net error code and a server failure reports the response code.
    			if (data.getResults().isNetworkSuccess()) {
    				if (data.getResults().isServerSuccess()) {
						processSuccess = true;
    		    		// The current trip is cleared once the server answers successfully, even
    		    		// when no lines come back, so "no trip assigned" also empties the stored
    		    		// trip.
    		    		TPMGlobals.Trip.clear();
        				lines = data.getLines();
        				if (lines != null && lines.size() > 0) {
        					TPMGlobals.Trip.fromStrings(lines, true);
        					tripLoaded = true;
        					// An acknowledgement event with the driver id, route id and rejected
        					// state is logged once a trip is loaded.
        					EventUtils.createACKEvent(m_mevLog, 
        											  1,
        											  TPMGlobals.getDriverID(),
        											  String.valueOf(TPMGlobals.Trip.getRouteID()),
        											  TPMGlobals.Trip.getRejected());
        				} else {
        					appendToList(getString(R.string.advanced_option_refresh_trip_no_trip));
        	    			SysLog.add("REQ TRP", "No trip assigned.");
        				}
    				} else {
    					appendToList(MessageFormat.format(getString(R.string.advanced_option_refresh_trip_failed_server), 
    											  		  data.getResults().getResponseCode()));
    	    			SysLog.add("REQ TRP", "Server response: (" + data.getResults().getResponseCode() + ")");
    				}
    			} else {
    				appendToList(MessageFormat.format(getString(R.string.advanced_option_refresh_trip_failed_network), 
	  			  		  	 			  data.getResults().getNetResults().getErrorCode()));
	    			SysLog.add("REQ TRP", "Network error: (" + data.getResults().getNetResults().getErrorCode() + ")");
    			}
        	} catch (Exception ex) {
        		SysLog.add(ex, "processTripScheduleLoadedFeedback");
        		appendToList(getString(R.string.advanced_option_refresh_trip_exception));
				appendToList(ex.getMessage());
        	}
    	} else {
    		appendToList(getString(R.string.advanced_option_refresh_trip_error_loading));
			SysLog.add("REQ TRP", "Error loading Trip Schedule");
    	}
		finishActivity(REQUEST_WAIT_SCREEN);
    	if (tripLoaded) {
    		// The summary replaces any earlier lines: a header, then counts of stops, details and
    		// forms as spanned values.
    		clearMsgList();
    		appendToList(getString(R.string.advanced_option_refresh_trip_trip_schedule), "");
    		appendToList(getString(R.string.advanced_option_refresh_trip_stops), 
    				 	 String.valueOf(TPMGlobals.Trip.getTripTasks().size()), true);
    		appendToList(getString(R.string.advanced_option_refresh_trip_details), 
   				 	 	 String.valueOf(TPMGlobals.Trip.getTripDetails().size()), true);
    		appendToList(getString(R.string.advanced_option_refresh_trip_forms), 
   				 	 	 String.valueOf(TPMGlobals.Trip.getTripForms().size()), true);
        	OptionListConfig config = new OptionListConfig(getString(R.string.advanced_option_refresh_trip_title),
   													   	   m_msgList);
        	config.setButtonMode(1);
        	config.setButtonCaption(getString(R.string.btn_done));
        	config.setClickable(false);
        	config.setShowDivider(false);
        	showListResult(config, REQUEST_REFRESH_TRIP);
    	} else {
    		appendToList(getString(R.string.advanced_option_refresh_trip_try_again));
    		// processSuccess means the server answered but no trip was loaded, so a success-styled
    		// message with retry is shown rather than a failure.
    		if (processSuccess)
    			showSuccessMessageAndRetry(getString(R.string.advanced_option_refresh_trip_title),
				   		   				   msgListToString(),
				   						   REQUEST_REFRESH_TRIP);
    		else
    			showFailureMessageAndRetry(getString(R.string.advanced_option_refresh_trip_title),
   				   		   				   msgListToString(),
   				   						   REQUEST_REFRESH_TRIP);
    	}
    }
    private void processRetrieveRTInfoFeedback(boolean success, Object info) {
    	clearMsgList();
    	RTDetInfo di;
    	boolean hasInfo = false;
    	// The success flag is ignored; hasInfo decides the outcome, and it becomes true only when
    	// the RT info reports that it has info.
    	if (info != null) { 
    		try {
    			di = (RTDetInfo) info;
    			String bdAddress = TPMGlobals.getLinkedRT().getRTAddress();
	    		appendToList(getString(R.string.rt_info_from_bdaddress, bdAddress));
    			if (di != null && di.hasInfo()) 	{
    				for(String text : di.getDisplayStrings(this)) {
    					appendToList(text);
    				}
    				hasInfo = true;
    			}
    			Tractor tractor = Fleet.getInstance().getVehicle(bdAddress);
    			// A tractor number line is added only for a fleet vehicle at this address whose
    			// number is above zero.
    			if (tractor != null && tractor.getTgt() > 0) {
    				String text = getString(R.string.rt_info_tgt_number, tractor.getTgt());
    				appendToList(text);
    			}
    		} catch (Exception ex) {
        		SysLog.add(ex, "processRetrieveRTInfoFeedback");
				appendToList(ex.getMessage());
        	}
    	}
		finishActivity(REQUEST_WAIT_SCREEN);
    	if (hasInfo) {
        	OptionListConfig config = new OptionListConfig(getString(R.string.rt_info_title),
				   					   	   				   m_msgList);
        	config.setButtonMode(1);
        	config.setButtonCaption(getString(R.string.btn_done));
        	config.setClickable(true);
        	config.setShowDetail(true);
        	showListResult(config, REQUEST_RT_INFO);
    	} else {
    		appendToList(getString(R.string.rt_info_no_info_read));
    		// The failure text includes any lines already collected, such as the address header or
    		// an exception message.
    		showFailureMessageAndRetry(getString(R.string.rt_info_title),
				   	   				   msgListToString(),
				   					   REQUEST_RT_INFO);
    	}
    }
    private void processRefreshFleetFeedback(boolean success, Object info) {
    	clearMsgList();
    	if (success) {
    		appendToList(getString(R.string.fleet_refresh_success));
    		int vehicleCount = Fleet.getInstance().getCount();
			// vehicleCount both picks the plural form and fills the placeholder, for example "3
			// vehicles".
			appendToList(getResources().getQuantityString(R.plurals.fleet_refresh_vehicles_read, 
														  vehicleCount, vehicleCount));
        	OptionListConfig config = new OptionListConfig(getString(R.string.fleet_refresh_title),
				   					   	   			   m_msgList);
        	config.setButtonMode(1);
        	config.setButtonCaption(getString(R.string.btn_done));
        	config.setClickable(false);
        	config.setShowDivider(false);
        	showListResult(config, REQUEST_REFRESH_FLEET);
    	} else {
    		appendToList(getString(R.string.fleet_refresh_failed_read));
       		showFailureMessageAndRetry(getString(R.string.fleet_refresh_title),
   				   	   				   msgListToString(),
   				   					   REQUEST_REFRESH_FLEET);
 
    	}
		// Called after the result screen is opened, unlike the other worker handlers, which close
		// the wait screen first.
		finishActivity(REQUEST_WAIT_SCREEN);
    }
    private void appendToList(String value) {
        if (value != null)
        	appendToList(value, false);
    }
    /**
     * With spannable set, the span covers the whole text in white.
     */
    private void appendToList(String value, boolean spannable) {
        if (value != null)
        	appendToList(value, Color.WHITE,
        				 0, value.length(), spannable);
    }
    /**
     * Every appended line gets item id 0; span color and bounds are set only when the item is
     * spannable.
     */
    private void appendToList(String value, int color, int start, int end, boolean spannable) {
        if (value != null) {
        	OptionListItem item = new OptionListItem(0, value);
        	item.setSpannable(spannable);
        	if (item.isSpannable()) {
	        	item.setSpanColor(color);
	        	item.setSpanStart(start);
	        	item.setSpanEnd(end);
        	}
        	m_msgList.add(item);
        }
    }
    private void appendToList(String prompt, String value) {
        if (prompt != null && value != null)
        	appendToList(prompt + TEXT_DIVIDER + value);
    }
    /**
     * The span starts after the divider so only the value is coloured. For example "Stops" and "3"
     * give "Stops: 3" with span 7 to 8. An empty value gives a transparent, unspanned heading row.
     */
    private void appendToList(String prompt, String value, boolean spannable) {
        if (prompt != null && value != null) {
        	String str = prompt + TEXT_DIVIDER + value;
        	if (TextUtils.isEmpty(value))
        		appendToList(str, Color.TRANSPARENT, 
        					 0, 0, false);
        	else
        		appendToList(str, Color.WHITE, 
        					 (prompt + TEXT_DIVIDER).length(), str.length(),
        					 spannable);
        }
    }
    private void appendToList(Vector<String> list) {
    	if (list != null) {
    		for(String msg : list) {
    			if (msg != null)
    				appendToList(msg);
    		}
    	}
    }
    /**
     * Same layout as the matching appendToList, but the line goes to the top of m_msgList.
     */
    private void prependToList(String prompt, String value, boolean spannable) {
        if (prompt != null && value != null) {
        	String str = prompt + TEXT_DIVIDER + value;
        	if (TextUtils.isEmpty(value))
        		prependToList(str, Color.TRANSPARENT, 
        					  0, 0, false);
        	else
        		prependToList(str, Color.WHITE, 
        					  (prompt + TEXT_DIVIDER).length(), str.length(),
        					  spannable);
        }
    }
    private void prependToList(String value, int color, int start, int end, boolean spannable) {
    	if (value != null) {
        	OptionListItem item = new OptionListItem(0, value);
        	item.setSpannable(spannable);
        	if (item.isSpannable()) {
	        	item.setSpanColor(color);
	        	item.setSpanStart(start);
	        	item.setSpanEnd(end);
        	}
        	m_msgList.insertElementAt(item, 0);
    	}
    }
    /**
     * Builds message text from the items' string form, one per line.
     */
    private String msgListToString() {
    	return TextUtils.join("\n", m_msgList);
    }
    private void clearMsgList() {
    	m_msgList.clear();
    }
    private void showListResult(OptionListConfig config, int requestCode) {
    	showListScreen(config, requestCode);
    }
    /**
     * Calls onFeedback synchronously with source 4 and null info, so the result screen opens
     * before the click handler returns.
     */
    private static void sendFeedback(iFeedbackSink feedback, String message, 
    								 boolean success) {
    	if (feedback != null)
    		feedback.onFeedback(4, message, success, null);    	
    }
}
