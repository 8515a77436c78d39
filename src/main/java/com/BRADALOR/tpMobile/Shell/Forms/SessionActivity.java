/*
 * Runs the driver login set-up screen: it shows a wait view and then either downloads the session
 * data or restores a saved session, ending by launching a module screen or reporting a failure
 * code through MobileAPI. A new login or re-login runs a chain of asynchronous workers: modules,
 * company details, an optional authority list, optional HOS events, an optional trip schedule and
 * optional short messages. Each worker is handed m_feedback, whose topic dispatch calls the
 * matching process method; that method either starts the next step or records a failure. The
 * driver fields, login mode, silent flag and last failure code and message are shared across these
 * callbacks. Any other mode runs the restore worker, and if the restore fails, the code falls back
 * to the full retrieval chain.
 */
package com.BRADALOR.tpMobile.Shell.Forms;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BRADALOR.Common.AuthorityList;
import com.BRADALOR.Common.Codrivers;
import com.BRADALOR.Common.Http.HttpMessage;
import com.BRADALOR.Common.Http.RetrievedTripSchedule;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvSMS;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Run.AvlProcessorThread;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;
import com.BRADALOR.tpMobile.HOS.Forms.HOSActivity;
import com.BRADALOR.tpMobile.Keypad.Forms.DriverLinkActivity;
import com.BRADALOR.tpMobile.MobileAPI.MobileAPI;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.DriverSessionState;
import com.BRADALOR.tpMobile.Shell.LoginData;
import com.BRADALOR.tpMobile.Shell.LogoutData;
import com.BRADALOR.tpMobile.Worker.RetrieveAuthorityListWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveCompanyDetailsWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveEventsWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveModulesWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveSMSWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveTripScheduleWorker;
import com.BRADALOR.tpMobile.Worker.SessionRestoreWorker;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A screen that sets up the driver session: a new login, a re-login or a session restore
 */
public class SessionActivity extends BaseTPMobileActivity {

    /**
     * Intent extra keys that startModule puts on the intent for the HOS or Driver Link screen,
     * passing on the login mode and the silent flag.
     */
    public static final String EXTRA_SILENT_LOGIN = "SessionActivity.EXTRA_SILENT_LOGIN";
    public static final String EXTRA_SESSION_LOGIN_MODE = "SessionActivity.EXTRA_SESSION_LOGIN_MODE";
    public static final String EXTRA_SESSION_ERROR_MESSAGE = "SessionActivity.EXTRA_SESSION_ERROR_MESSAGE";
    public static final int REQUEST_SESSION_LOGIN = 20481;

    /**
     * Bundle keys that let the last failure code and message survive re-creation of the activity,
     * as written in onSaveInstanceState and read back in onCreate.
     */
    public static final String SAVE_KEY_SESSION_FAIL_CODE = "SessionActivity.SAVE_KEY_SESSION_FAIL_CODE";
    public static final String SAVE_KEY_SESSION_FAIL_MESSAGE = "SessionActivity.SAVE_KEY_SESSION_FAIL_MESSAGE";

    /**
     * Login modes read from the launching intent: NEW_LOGIN and RE_LOGIN run the retrieval chain,
     * while RESTORE, OFFLINE_LOGIN or any other value goes to restoreSession.
     */
    public static final int NEW_LOGIN = 0;
    public static final int RESTORE = 1;
    public static final int RE_LOGIN = 2;
    public static final int OFFLINE_LOGIN = 3;

    private ImageView m_waitIconImg;
    private TextView m_waitMsgTxt;
    private TextView m_waitTitleTxt;

    /**
     * Driver id and name are kept so that a failed restore can call retrieveSession again with the
     * same values.
     */
    private String m_driverID = "";
    private String m_driverName = "";
    private boolean m_allowHOS = false;
    /**
     * Starts as the intent's mode and becomes NEW_LOGIN when a restore fails; it is passed to the
     * events worker (as a re-login flag), the restore worker and the launched module screen.
     */
    private int m_sessionLoginMode = NEW_LOGIN;
    /**
     * When true, errors are never shown on screen; isSilentErrorMessage ends the session at once
     * and reports the code through MobileAPI.
     */
    private boolean m_loginSilent = false;
    /**
     * The last failure, stored by isSilentErrorMessage and reported by loginSessionFail either at
     * once (silent login) or when a result for request code 1 comes back.
     */
    private int m_sessionFailCode = 0;
    private String m_sessionFailMessage = StrUtils.empty();

    private static final String LOG_TAG = "TP3_SessionActivity";

    /**
     * The shared events log from TPMGlobals, used for debug and ACK events and handed to the
     * events and restore workers.
     */
    private EventsLog m_mevLog = null;


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_mevLog = TPMGlobals.getEventsLog();

        // On a fresh start the failure is cleared; after re-creation, the values stored by
        // onSaveInstanceState are read back.
        if(savedInstanceState == null) {
            m_sessionFailCode = 0;
            m_sessionFailMessage = StrUtils.empty();
        } else {
            m_sessionFailCode = savedInstanceState.getInt(SAVE_KEY_SESSION_FAIL_CODE);
            m_sessionFailMessage = savedInstanceState.getString(SAVE_KEY_SESSION_FAIL_MESSAGE);
        }

        // The inherited wait flag is set before anything else so that onKeyDown swallows the back
        // key for the whole set-up.
        isInWaitView = true;   //don't allow exit this form based on isInWaitView, don't even allow back button
        initWaitView();

        Intent intent = getIntent();
        // The launching intent must carry extras, because getExtras returns null without them and
        // the reads below would then throw.
        Bundle bundle = intent.getExtras();

        String driverId = bundle.getString("LoginActivity.EXTRA_LOGIN_DRIVERID");
        String driverName = bundle.getString("LoginActivity.EXTRA_LOGIN_DRIVERNAME");
        boolean allowHOS = bundle.getBoolean("LoginActivity.EXTRA_LOGIN_ALLOW_HOS");
        boolean loginSilent = bundle.getBoolean("LoginActivity.EXTRA_LOGIN_SILENT");
        // A missing int extra reads as 0, which is NEW_LOGIN, and missing booleans read as false,
        // so an intent without these keys gets a visible new login without HOS.
        int sessionLoginMode = bundle.getInt("LoginActivity.EXTRA_SESSION_LOGIN_MODE");

        // Runs on every creation, re-creation included, so after a rotation the whole chain starts
        // again from the intent's mode.
        startSession(driverId, driverName, m_mevLog, allowHOS, sessionLoginMode, loginSilent);
    }

    /**
     * onSaveInstanceState() passing data afer orientation change via bundle, when it comes back
     * the data is in onCreate( savedInstanceState ).
     *
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the failure is saved here, because the driver fields and mode are read again from
        // the intent in onCreate.
        outState.putInt(SAVE_KEY_SESSION_FAIL_CODE, m_sessionFailCode);
        outState.putString(SAVE_KEY_SESSION_FAIL_MESSAGE, m_sessionFailMessage);
    }

    /**
     * This is called when the UI is visible (onCreate -> setContentView does not assure this yet?)
     * so finally start the animator
     *
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // initWaitView set the rotation animation as this background; it is started here because
        // the window now has focus, and this runs on every focus change, both gain and loss.
        AnimationDrawable waitAnim = (AnimationDrawable) m_waitIconImg.getBackground();
        waitAnim.start();

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result for request code 1, whatever its resultCode or data, ends the session with
        // the failure last stored by isSilentErrorMessage; super is not called.
        if(requestCode == 1) {
            loginSessionFail(m_sessionFailCode, m_sessionFailMessage);
        }
    }

    /**
     * onKeyDown
     *     KEYCODE_BACK is ignored while the wait view is shown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        android.util.Log.v(LOG_TAG, "key code: " + keyCode);
        // While the wait view is up, back returns false without calling super, so the default back
        // handling in onKeyDown never runs.
        if(keyCode ==KeyEvent.KEYCODE_BACK)    //disable back button while waiting
        {
            if(isInWaitView)
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from onCreate and again from retrieveDriverModules; each call re-inflates the layout
     * and rebinds the three view fields, so older references are replaced.
     */
    private void initWaitView() {
        setContentView(R.layout.wait);

        m_waitIconImg = (ImageView) findViewById(R.id.wait_icon_img);
        m_waitTitleTxt = (TextView) findViewById(R.id.wait_title_txt);
        m_waitMsgTxt = (TextView) findViewById(R.id.wait_msg_txt);

        m_waitTitleTxt.setText(R.string.session_wait_title);
        m_waitMsgTxt.setText(R.string.session_wait_msg);

        // onWindowFocusChanged casts this background to AnimationDrawable, so the resource must
        // stay an animation list.
        m_waitIconImg.setBackgroundResource(R.anim.rotation);   //anim xml is put in the background

        //dither the background of the overlay from code
        View overlay = findViewById(R.id.gradient_overlay);
        // The layout may lack the overlay view, so dithering is applied only when it is found.
        if(overlay != null) {
            overlay.getBackground().setDither(true);
        }
    }

    /**
     * Based on m_sessionLoginMode, do the fresh login or a session restore
     * @param driverID driver acccount number
     * @param driverName driver name
     */
    private void startSession(String driverID, String driverName, EventsLog mevLog, boolean allowHOS, int sessionLoginMode, boolean loginSilent) {
        // Stores the inputs in fields first, because the feedback callbacks that run later read
        // the mode, silent flag and HOS flag from them.
        android.util.Log.v(LOG_TAG, "startModule");

        m_driverID = driverID;
        m_driverName = driverName;
        m_sessionLoginMode = sessionLoginMode;
        m_allowHOS = allowHOS;
        m_loginSilent = loginSilent;

        // Records a debug event such as "did=100 dname=X loginmode=2" in the events log before any
        // branch is taken.
        EventUtils.createDebugEvent(m_mevLog, String.format("SessionActivity_startSession: did=%1$s dname=%2$s loginmode=%3$d"
                    ,driverID, driverName, sessionLoginMode));

        // Only exceptions thrown while starting a step are caught here, and they are stored as
        // failure code 7; worker outcomes arrive later through m_feedback.
        try {
            // Mode 0 or 2 downloads from the server; mode 1, mode 3 or any other value restores.
            if( m_sessionLoginMode == NEW_LOGIN || m_sessionLoginMode == RE_LOGIN) {
                retrieveSession(driverID, driverName);
            } else {
                restoreSession();
            }
        } catch(Exception e) {
            SysLog.add(e, "startModule");
            if(!isSilentErrorMessage(7, String.format("startSession - %1$s", e.getMessage()))) {
                showLoginErrorMessage(getString(R.string.session_fail_start));
            }
        }
    }

    /**
     * New login or re-login, initialize settings in globals, delete local data,
     * and start the remote data retrieval.
     */
    private void retrieveSession(String driverID, String driverName) {
        android.util.Log.v(LOG_TAG, "startNewSession");

        // Both the id and the name are required; if either is empty, failure code 3 is stored with
        // an empty message and no worker starts.
        if(StrUtils.isEmpty(driverID) || StrUtils.isEmpty(driverName)) {
            if(!isSilentErrorMessage(3, StrUtils.empty())) {
                showLoginErrorMessage(getString(R.string.session_missing_driver_msg));
            }
            return;
        }

        // A new login wipes the driver session state, and further down the codriver and event
        // stores too; a re-login keeps them.
        if(m_sessionLoginMode == NEW_LOGIN) {
            SysLog.add(SysLog.SL_INF, "New Login");
            DriverSessionState.getInstance().clear();
        } else {
            //Re-Login
            SysLog.add(SysLog.SL_INF, "Re Login");
        }

        // On both modes, the trip schedule, the SMS log and their record stores are emptied so
        // that the downloads below start from nothing.
        TPMGlobals.Trip.clear();    //Clear current schedule file ready for write

        TPMGlobals.SmsLog.removeAll();
        RecStoreUtils.deleteRecordstore("TripStops");  //remove previous records
        RecStoreUtils.deleteRecordstore("ShortMessages");  //remove previous records

        if(m_sessionLoginMode == NEW_LOGIN) {
            Codrivers.getInstance().removeCodriver();
        }

        // The id and name go to both the globals and the session state; every later step reads the
        // id back from the session state.
        TPMGlobals.setDriverID(driverID);
        TPMGlobals.setDriverName(driverName);

        DriverSessionState.getInstance().setDriverID(driverID);
        DriverSessionState.getInstance().setDriverName(driverName);
        DriverSessionState.getInstance().setUnexpectedDrivingReported(false);    //reset flag

        // A failure while clearing the event stores is only logged, so initialize below and the
        // module download still run.
        if(m_sessionLoginMode == NEW_LOGIN) {
            try {
                //clear the event storage
                EventsStorage.getInstance().clearStores(7);
            } catch(Exception e) {
                SysLog.add(e, "startNewSession()");
            }
        }

        EventsStorage.getInstance().initialize();

        //retrieve the driver modules
        retrieveDriverModules(DriverSessionState.getInstance().getDriverID());
    }

    /**
     * retrieve the driver modules
     * @param driverID
     */
    private void retrieveDriverModules(String driverID) {
        android.util.Log.v(LOG_TAG, "retrieve driver modules");

        try {
            // Re-inflates the wait view, so the title shows the app name during this first step.
            initWaitView();
            m_waitTitleTxt.setText(HttpMessage.getAppName());
            m_waitMsgTxt.setText(R.string.login_retrieve_modules);

            AsyncTask<String, Void, RetrieveModulesWorker.Result> retrieveDriverModulesWorker
                    = new RetrieveModulesWorker(m_feedback, driverID, m_allowHOS);

            // The worker result arrives under the "drivermodules" topic; an exception here is only
            // logged, and no failure code is stored or shown.
            retrieveDriverModulesWorker.execute();
        }
        catch (Exception e) {
            SysLog.add(e, "retrieveDriverModules");
        }
    }

    /**
     * process feedback from the retrieve driver modules worker
     * @param result
     */
    private void processModulesFeedback(boolean success, Object result) {
        android.util.Log.v(LOG_TAG, "processModulesFeedback");

        // The result is cast before success is checked, because the failure branch also reads its
        // ResponseCode.
        RetrieveModulesWorker.Result modulesResult = (RetrieveModulesWorker.Result) result;

        if (success) {
            Vector<String> modules = modulesResult.ModulesConfig;

            // A null or empty module list counts as failure code 8 with "Invalid data"; a failed
            // worker gives code 8 with text such as "error 404".
            if (modules == null || modules.size() <= 0) { //if empty, report the error
                if(!isSilentErrorMessage(8, "Invalid data")) {
                    showLoginErrorMessage(getString(R.string.session_noassigned_modules));
                }
            } else {
                // The configuration is applied here, before any later step branches on the Config
                // flags for HOS, trip schedule, SMS or keypad.
                TPMGlobals.applyConfiguration(modules);
                retrieveCompanyDetails(DriverSessionState.getInstance().getDriverID());
            }
        } else {
            if(!isSilentErrorMessage(8, String.format("error %1$d", modulesResult.ResponseCode))) {
                showLoginErrorMessage(getString(R.string.session_unload_modules));
            }
        }
    }

    /**
     * retrieveCompanyDetails 
     * @param driverID
     */
    private void retrieveCompanyDetails(String driverID) {
        android.util.Log.v(LOG_TAG, "retrieveCompanyDetails");

        try {
            m_waitTitleTxt.setText(R.string.session_wait_title);
            m_waitMsgTxt.setText(R.string.session_retrieve_company_info);
            
            AsyncTask<String, String, RetrieveCompanyDetailsWorker.Result> retrieveCompanyDetailsWorker
                    = new RetrieveCompanyDetailsWorker(m_feedback, driverID);

            retrieveCompanyDetailsWorker.execute();
        } catch(Exception ex) {
            SysLog.add(ex, "retrieveCompanyDetails");
            if(!isSilentErrorMessage(9, String.format("exception %1$s", ex.getMessage()))) {
                showLoginErrorMessage(getString(R.string.session_failed_request_company_info));
            }
        }
    }

    /**
     * processCompanyDetailsFeedback from the CompanyDetails worker.
     * @param data
     */
    private void processCompanyDetailsFeedback(boolean success, Object data) {
        android.util.Log.v(LOG_TAG, "processCompanyDetailsFeedback");

        // Both outcomes below use failure code 9: "Invalid data" for an empty key-value set, or
        // the response code when the worker failed.
        RetrieveCompanyDetailsWorker.Result result = (RetrieveCompanyDetailsWorker.Result) data;

        if (success)
        {
        	// Company details are stored only when the key-value set is non-null and non-empty,
        	// and every later step depends on them.
        	if (result.KeyValue != null && result.KeyValue.size() > 0) {
	        	DriverSessionState.getInstance().getCompanyDetails().set(result.KeyValue);

	            // The authority flag from the company details decides whether the authority list
	            // is fetched or the code goes straight to the next step.
	            if (DriverSessionState.getInstance().getCompanyDetails().getAuthorityEnabled()) {
	                retrieveAuthorityList(DriverSessionState.getInstance().getDriverID());
	            } else {
	                dataToRetrieveAfterAuthorityList();
	            }
        	} else {
	            if(!isSilentErrorMessage(9, "Invalid data")) {
	                showLoginErrorMessage(getString(R.string.session_error_loading_company_details));
	            }
        	}
        }
        else {
            if(!isSilentErrorMessage(9, String.format("error %1$d", result.ResponseCode))) {
                showLoginErrorMessage(getString(R.string.session_error_loading_company_details));
            }
        }
    }

    /**
     * retrieveAuthorityList
     * @param driverID
     */
    private void retrieveAuthorityList(String driverID) {
        android.util.Log.v(LOG_TAG, "retrieveAuthorityList");

        try {
            m_waitTitleTxt.setText(getString(R.string.session_wait_title));
            m_waitMsgTxt.setText(R.string.session_retrieving_authority_list);

            AsyncTask<String, String, RetrieveAuthorityListWorker.Result> retrieveAuthorityListWorker
                    = new RetrieveAuthorityListWorker(m_feedback, driverID);

            retrieveAuthorityListWorker.execute();
        } catch(Exception ex) {
            SysLog.add(ex, "retrieveAuthorityList");
            // Authority list failures use code 10, whether the exception happens at start, the
            // list is empty or the worker fails.
            if(!isSilentErrorMessage(10, String.format("exception %1$s", ex.getMessage()))) {
                showLoginErrorMessage(getString(R.string.session_failed_request_authority_list));
            }
        }
    }

    /**
     * processAuthorityListFeedback from the AuthorityList worker.
     * @param data
     */
    private void processAuthorityListFeedback(boolean success, Object data) {
        android.util.Log.v(LOG_TAG, "processAuthorityListFeedback");

        RetrieveAuthorityListWorker.Result result = (RetrieveAuthorityListWorker.Result) data;

        if(success) {
	        // An empty or null list fails the login; otherwise the stored list is cleared, filled
	        // and saved, which replaces it instead of merging.
	        if (result.AuthorityList != null && result.AuthorityList.size() > 0) {
	            AuthorityList.getInstance().clear();
	            AuthorityList.getInstance().add(result.AuthorityList);
	            AuthorityList.getInstance().save();

	            dataToRetrieveAfterAuthorityList();
	        } else {
	            if(!isSilentErrorMessage(10, "Invalid data")) {
	                showLoginErrorMessage(getString(R.string.session_error_loading_authority_list));
	            }
	        }
        } else {
            if(!isSilentErrorMessage(10, String.format("error %1$d", result.ResponseCode))) {
                showLoginErrorMessage(getString(R.string.session_error_loading_authority_list));
            }
        }
    }

    /**
     * dataToRetrieveAfterAuthorityList
     */
    private void dataToRetrieveAfterAuthorityList() {
        // Both branches after company details meet here: with HOS active, events are fetched and
        // then the trip schedule; without HOS, the trip schedule comes next.
        if (Config.getInstance().HOS.isActive()) {
            retrieveEvents(DriverSessionState.getInstance().getDriverID());
        } else {
            retrieveTripSchedule(DriverSessionState.getInstance().getDriverID());
        }
    }


    /**
     * retrieveEvents
     * @param driverID - driver id
     */
    private void retrieveEvents(String driverID) {
        android.util.Log.v(LOG_TAG, "retrieveEvents");

        try {
            m_waitTitleTxt.setText(getString(R.string.session_wait_title));
            m_waitMsgTxt.setText(R.string.session_retrieving_events);

            // The re-login flag and the configured HOS log days tell the events worker what to
            // fetch.
            boolean reLogin  = m_sessionLoginMode == RE_LOGIN;
            AsyncTask<String, Integer, Void> retrieveEventsWorker = new RetrieveEventsWorker(m_feedback, driverID, Config.getInstance().HOS.getLogDays(), m_mevLog, reLogin);

            retrieveEventsWorker.execute();
        } catch(Exception ex) {
            SysLog.add(ex, "retrieveEvents");
            if(!isSilentErrorMessage(11, String.format("exception %1$s", ex.getMessage()))) {
                showLoginErrorMessage(getString(R.string.session_failed_request_events));
            }
        }
    }

    /**
     * processEventsLoadedFeedback
     *
     */
    private void processEventsLoadedFeedback(boolean success) {
        // The debug event records the log size after loading, e.g. "EventCount=42", and is written
        // before success is checked, so a failure is logged too.
        EventUtils.createDebugEvent(m_mevLog, String.format("EventsLoaded: EventCount=%1$d", m_mevLog.getCount()));
        android.util.Log.v(LOG_TAG, "processEventsLoadedFeedback");

        if(success) {
            retrieveTripSchedule(DriverSessionState.getInstance().getDriverID());
        } else {
            // Event load failures use code 11 with "Invalid data".
            if(!isSilentErrorMessage(11, "Invalid data")) {
                showLoginErrorMessage(getString(R.string.session_error_loading_driver_log));
            }
        }
    }

    /**
     * retrieveTripSchedule
     * @param driverID driver id
     */
    private void retrieveTripSchedule(String driverID) {
        // When the trip schedule module is inactive, this step is skipped and the short messages
        // come next.
        if (Config.getInstance().TripSchedule.isActive()) {
            android.util.Log.v(LOG_TAG, "retrieveTripSchedule");

            try {
                m_waitTitleTxt.setText(getString(R.string.session_wait_title));
                m_waitMsgTxt.setText(R.string.session_retrieving_trip_schedule);

                AsyncTask<String, String, Void> retrieveTripScheduleWorker = new RetrieveTripScheduleWorker(m_feedback, driverID);
                retrieveTripScheduleWorker.execute();
            } catch(Exception ex) {
                SysLog.add(ex, "retrieveTripSchedule");
                if(!isSilentErrorMessage(12, String.format("exception %1$s", ex.getMessage()))) {
                    showLoginErrorMessage(getString(R.string.session_failed_request_trip_schedule));
                }
            }
        } else {
            retrieveShortMessages(DriverSessionState.getInstance().getDriverID());
        }
    }

    /**
     * processTripScheduleLoadedFeedback
     *
     */
    private void processTripScheduleLoadedFeedback(boolean success, Object ob) {
        android.util.Log.v(LOG_TAG, "processTripScheduleLoadedFeedback");
        
        // A failed or null trip schedule is not a login failure, and the chain always moves on to
        // the short messages.
        if(success && (ob != null)) {
            try {
                RetrievedTripSchedule data = (RetrievedTripSchedule)ob;
                Vector<String> lines = data.getLines();
                // An empty download leaves Trip as cleared by retrieveSession; an ACK event is
                // written only when the parsed route id is above zero, carrying that id as text
                // and the rejected flag.
                if(lines.size() > 0) {
                    TPMGlobals.Trip.fromStrings(lines, true);
                    if(TPMGlobals.Trip.getRouteID() > 0) {
                        EventUtils.createACKEvent(m_mevLog, 1, DriverSessionState.getInstance().getDriverID(), String.valueOf(TPMGlobals.Trip.getRouteID()), TPMGlobals.Trip.getRejected());
                    }
                }
            } catch(Exception ex) {
                // A parse error is only logged, and the chain still continues below.
                android.util.Log.v(LOG_TAG, "processTripScheduleLoadedFeedback exception");
                SysLog.add(ex, "processTripScheduleLoadedFeedback");
            }
        }

        retrieveShortMessages(DriverSessionState.getInstance().getDriverID());
    }

    /**
     * retrieveShortMessages
     * @param driverID driver id
     */
    private void retrieveShortMessages(String driverID) {
        // When SMS is inactive, the login succeeds right here without a download; a start
        // exception gives code 13.
        if (Config.getInstance().SMS.isActive()) {
	        android.util.Log.v(LOG_TAG, "retrieveShortMessages");
	
	        try {
	            m_waitTitleTxt.setText(getString(R.string.session_wait_title));
	            m_waitMsgTxt.setText(R.string.session_retrieving_message);
	            AsyncTask<String, String, Void> hosSessionRestoreWorker = new RetrieveSMSWorker(m_feedback, driverID);
	
	            hosSessionRestoreWorker.execute();
	        } catch(Exception ex) {
	            SysLog.add(ex, "retrieveShortMessages");
	            if(!isSilentErrorMessage(13, String.format("exception %1$s", ex.getMessage()))) {
	                showLoginErrorMessage(getString(R.string.session_fail_request_message));
	            }
	        }
        } else {
        	loginSessionSuccess();
        }
    }

    /**
     * processSMSLoadedFeedback
     *
     */
    private void processSMSLoadedFeedback(boolean success, Object data) {
        android.util.Log.v(LOG_TAG, "processSMSLoadedFeedback");
        
        // As with the trip schedule, a failed or null message download does not stop the login.
        if(success && (data != null)) {
            try {
                // The data must be a Vector of MEvSMS; any other type throws a ClassCastException,
                // which the outer catch logs.
                Vector<MEvSMS> events = (Vector<MEvSMS>) data;
                // The SMS log is replaced only when at least one message arrived; an empty vector
                // leaves the log as retrieveSession emptied it.
                if(events.size() > 0) {
                    TPMGlobals.SmsLog.removeAll();
                    Enumeration<MEvSMS> e = events.elements();
                    while(e.hasMoreElements()) {
                        // Each message is added in its own try, so one bad message is logged and
                        // the rest are still added.
                        try {
                            MEvSMS sms = e.nextElement();
                            TPMGlobals.SmsLog.addEvent(sms, true);
                        } catch(Exception e1) {
                            SysLog.add(e1, "processSMSLoadedFeedback");
                        }
                    }
                }
            } catch(Exception e) {
                SysLog.add(e, "processSMSLoadedFeedback.2");
            }
        }

        loginSessionSuccess();
    }

    /**
     * restoreSession
     *
     */
    private void restoreSession() {
        // Restore does not check the driver id or name; the worker gets the events log and the
        // current mode, and its result arrives as "COM_RESTORED".
        android.util.Log.v(LOG_TAG, "restoreSession");

        SysLog.add(SysLog.SL_INF, "Login restore");

        m_waitTitleTxt.setText(getString(R.string.session_wait_title));
        m_waitMsgTxt.setText(getString(R.string.session_restoring_session));

        AsyncTask<String, String, Void> sessionRestoreWorker = new SessionRestoreWorker(m_feedback, m_mevLog, m_sessionLoginMode);
        sessionRestoreWorker.execute();
    }

    /**
     * processLoginRestoredFeedback from the session restore worker.
     *
     */
    private void processLoginRestoredFeedback(boolean success) {
        android.util.Log.v(LOG_TAG, "processLoginRestoredFeedback");

        if (success) {
            loginSessionSuccess();
        }
        else {
            // A failed restore falls back to a full new login, so retrieveSession clears the
            // session state, codriver and event stores, and the launched module receives
            // NEW_LOGIN; empty intent driver values then end with code 3.
            SysLog.add(SysLog.SL_DBG, "Start - restoring failed, fresh start");
            m_sessionLoginMode = NEW_LOGIN;
            retrieveSession(m_driverID, m_driverName);     //restore session failed, new data login
        }
    }

    /**
     * Stores the failure; on a silent login ends the session at once.
     * Returns true if the login is silent.
     */
    private boolean isSilentErrorMessage(int sessionFailCode, String sessionFailMessage) {
        // The failure is always stored; callers show their own message only when this returns
        // false. For example, on a silent login a company details failure with response 500 stores
        // code 9 with "error 500", finishes and reports (9, "error 500").
        m_sessionFailCode = sessionFailCode;
        m_sessionFailMessage = sessionFailMessage;

        if(m_loginSilent) {
            loginSessionFail(m_sessionFailCode, m_sessionFailMessage);
        }

        return m_loginSilent;
    }

    /**
     * loginSessionFail
     *
     */
    private void loginSessionFail(int sessionFailCode, String sessionFailMessage) {
        // Clearing the wait flag lets back work again; finish does not stop this method, so the
        // status is still reported afterwards.
        isInWaitView = false;

        finish();
        MobileAPI.getInstance().loginStatus(sessionFailCode, sessionFailMessage);
    }
    
    /**
     * loginSessionSuccess
     *
     */
    private void loginSessionSuccess() {
        android.util.Log.v(LOG_TAG, "loginSessionSuccess");

        // Event storage is initialized again, and the time offsets are copied from the company
        // details before the module screen starts.
        EventsStorage.getInstance().initialize();
        TPMGlobals.setGmtOffset(DriverSessionState.getInstance().getCompanyDetails().getGmtOffset());
        TPMGlobals.setDstOffset(DriverSessionState.getInstance().getCompanyDetails().getDstOffset());

        // This screen finishes before the module starts, so it is not left in the back stack, and
        // startModule still runs to its end.
        finish();
        startModule(m_sessionLoginMode, m_loginSilent);
    }

    private void startModule(int sessionLoginMode, boolean silentLogin) {
        try {
            // A login snapshot is saved with the current time, the driver from the globals and the
            // configuration strings, and any logout record is removed.
            Vector<String> modules = Config.getInstance().toInitStrings();
            LoginData loginData = new LoginData(DTDateTime.now(), TPMGlobals.getDriverID(), TPMGlobals.getDriverName(), modules);
            loginData.save();

            LogoutData.remove();

            // HOS takes precedence over the keypad, and each branch sets its own operational state
            // and starts its screen in a new, cleared task with the mode and silent flag.
            if (Config.getInstance().HOS.isActive()) {
                AvlProcessorThread.getInstance().setOperationalState(1);

                //ok, login state saved, start HOS
                Intent intent = new Intent(this, HOSActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(EXTRA_SESSION_LOGIN_MODE, sessionLoginMode);
                intent.putExtra(EXTRA_SILENT_LOGIN, silentLogin);
                startActivity(intent);
            }
            else if (Config.getInstance().Keypad.isActive()) {
                AvlProcessorThread.getInstance().setOperationalState(2);

                //ok, login state saved, start Driver Link
                Intent intent = new Intent(this, DriverLinkActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(EXTRA_SESSION_LOGIN_MODE, sessionLoginMode);
                intent.putExtra(EXTRA_SILENT_LOGIN, silentLogin);
                startActivity(intent);
            }
            else {
                // With neither HOS nor keypad active, code 14 is reported with an empty message
                // and no screen is started, though this activity has already finished.
                MobileAPI.getInstance().loginStatus(14, StrUtils.empty());
            }
        } catch(Exception ex) {
            SysLog.add(ex, "startModule");
            // Any exception while saving or launching is reported as code 7, with text such as
            // "StartModule - <message>".
            MobileAPI.getInstance().loginStatus(7, String.format("StartModule - %1$s", ex.getMessage()));
        }
    }

    /**
     * feedbacks from workers
     *
     */
    private iBaseFeedback m_feedback = new iBaseFeedback() {
        //handleMessage
        @Override
        public int onFeedback(int iFrom, String sTopic, boolean bSuccess, Object oData) {
            // Only feedback from source 6 is routed; any other source or unknown topic is ignored,
            // and the method always returns 0.
            if (iFrom == 6) {
                if (sTopic.equals("drivermodules")) {
                    processModulesFeedback(bSuccess, oData);
                }
                else if (sTopic.equals("COM_COMPANY")) {
                    processCompanyDetailsFeedback(bSuccess, oData);
                }
                else if (sTopic.equals("COM_AUTHORITY_LIST")) {
                    processAuthorityListFeedback(bSuccess, oData);
                }
                else if (sTopic.equals("COM_EVENTS")) {
                    processEventsLoadedFeedback(bSuccess);
                }
                else if (sTopic.equals("COM_TRIP_SCHEDULE")) {
                    processTripScheduleLoadedFeedback(bSuccess, oData);
                }
                else if (sTopic.equals("COM_SMS")) {
                    processSMSLoadedFeedback(bSuccess, oData);
                }
                else if (sTopic.equals("COM_RESTORED")) {
                    processLoginRestoredFeedback(bSuccess);
                }
            }
            return 0;
        }

        /**
         * updateScreen
         *
         */
        @Override
        public void updateScreen(String sStatus, String sExceptionMsg, String sTitle) {
            // Joins the status and the exception text with a newline when both are present, e.g.
            // "Loading" and "timeout" give "Loading\ntimeout"; with only one, that one is shown as
            // it is.
            StringBuilder str = new StringBuilder();
            if (!StrUtils.isEmpty(sStatus))
                str.append(sStatus);
            if (!StrUtils.isEmpty(sExceptionMsg)) {
                if (!StrUtils.isEmpty(sStatus))
                    str.append("\n");

                str.append(sExceptionMsg);
            }

            if (m_waitMsgTxt != null)
                m_waitMsgTxt.setText(str);

            // The title changes only when a non-empty one is given; both views are null-checked in
            // case they are not bound yet.
            if(m_waitTitleTxt != null && !StrUtils.isEmpty(sTitle))
                m_waitTitleTxt.setText(sTitle);
        }
    };
}
