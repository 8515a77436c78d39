/*
 * Launcher activity that runs the startup chain: splash, wait screen, phone ID, startup ping,
 * module list, optional server time adjustment, company fleet, then the shell. Each stage runs in
 * a background worker that reports through m_feedback.onFeedback, which dispatches on the command
 * string to the handler that starts the next stage. A failed ping that is not an unregistered
 * device switches to an offline restore instead. m_currentStep and m_currentObj hold the last
 * stage that succeeded, so a retry arriving in onActivityResult can replay that feedback and
 * resume instead of starting over.
 */
package com.BRADALOR.tpMobile;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BRADALOR.Common.Http.HttpMessage;
import com.BRADALOR.Common.Http.HttpTPMErrors;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.StartupData;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;
import com.BRADALOR.tpMobile.Shell.Forms.ShellActivity;
import com.BRADALOR.tpMobile.Shell.RestoreShellResults;
import com.BRADALOR.tpMobile.Worker.AdjustTimeBasedOnServerWorker;
import com.BRADALOR.tpMobile.Worker.PhoneIDWorker;
import com.BRADALOR.tpMobile.Worker.RestoreShellWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveFleetWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveModulesWorker;
import com.BRADALOR.tpMobile.Worker.SendStartupPingWorker;

import java.text.MessageFormat;
import java.util.Vector;

public class MainActivity extends BaseTPMobileActivity {

	public static final String IS_RETRY = "IS_RETRY";

	private static String LOG_TAG = "TP3_MainActivity";

	private static final String MOD_NAME = "Startup";

	private static final String PHONE_MODULES_DRIVER_ID = "0";
	private static final String COMPANY_FLEET_DRIVER_ID = "0";

	private static final int PING_ERR_UNKNOWN = -2;
	private static final int RESTORE_ERR = -3;

	private static final int SPLASH_TO_WAIT_DELAY = 1500;

	private TextView m_waitTitleTxt;
	private TextView m_waitMsgTxt;
	private TextView m_waitPhoneIdTxt;
	private ImageView m_waitIconImg;

	private String m_currentStep;
	private Object m_currentObj;

	private boolean m_restored = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setInitialized(false);

		super.onCreate(savedInstanceState);

		boolean isTaskRoot = isTaskRoot();

		// When another activity is already the root of this task, this instance closes at once
		// instead of repeating startup.
		if (!isTaskRoot) {
			Log.d(LOG_TAG,
					"Not started as Task Root, the application must have been started.");
			finish();
		} else {

			SharedPreferences prefers = this.getSharedPreferences(
					"com.BRADALOR.tpMobile.preferences", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefers.edit();
			// The value is written on every root launch, so any earlier PauseTimeCheck setting is
			// reset.
			editor.putLong("com.BRADALOR.tpMobile.PauseTimeCheck",
					300000L);
			editor.commit();

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// The splash layout is set first, then app setup runs synchronously on the UI thread
			// while the splash is shown.
			startSplash();
			initializeApp();

			// provide some delay to allow the splash started
			Handler m_waitHandler = new Handler();

			TPMobileApp.checkGsm();

			// The Handler is created on the UI thread, so processWaitView swaps the splash for the
			// wait layout on that thread 1500 ms later.
			m_waitHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					processWaitView();
				}
			}, SPLASH_TO_WAIT_DELAY);
		}

		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v(LOG_TAG, "key code: " + keyCode);

		// While the wait screen is up, Back is not passed to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && isInWaitView) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only this result and request code pair counts as a retry: if a step was recorded, its
		// feedback is replayed so the next stage starts; if none was, the chain restarts from the
		// wait screen. Any other result closes the activity.
		if(resultCode == 61809 && requestCode == 61555) {
			if(m_currentStep != null) {
				// go to next step
				m_feedback.onFeedback(6, m_currentStep, true, m_currentObj);
			}
			else {
				processWaitView();
			}
		} else {
			finish();			
		}
	}

	private void initializeApp() {
		Log.v(LOG_TAG, "initialize tpMobile application");

		m_currentStep = null;
		m_currentObj = null;
		SysLog.setMaxEntries(1000);
		SysLog.add(SysLog.SL_INF,
				getAppName() + " start (" + getAppVersion() + ")");

		// Display size is measured once here and stored in TPMGlobals for later screens.
		SizeTester size_tester = new SizeTester();
		size_tester.initialize();
		SysLog.add(SysLog.SL_INF, "Avail res: " + size_tester.getWidth() + "x"
				+ size_tester.getHeight());

		TPMGlobals.setScreenWidth(size_tester.getWidth());
		TPMGlobals.setScreenHeight(size_tester.getHeight());

		// initialize the communication header
		HttpMessage.initialize(getAppName(), getAppVersion());
	}

	private void startSplash() {
		Log.v(LOG_TAG, "displaying the splash");
		setContentView(R.layout.splash);
	}

	protected void processWaitView() {
		Log.v(LOG_TAG, "starts loading wait dialog");

		// Set before the layout swap, so Back is blocked from this point on.
		isInWaitView = true;
		setContentView(R.layout.wait);

		// These views exist only after the wait layout is set; every later stage writes to them
		// and relies on this method having run.
		m_waitPhoneIdTxt = (TextView) findViewById(R.id.wait_header_txt);
		m_waitIconImg = (ImageView) findViewById(R.id.wait_icon_img);
		m_waitTitleTxt = (TextView) findViewById(R.id.wait_title_txt);
		m_waitMsgTxt = (TextView) findViewById(R.id.wait_msg_txt);

		// start the animation
		Log.v(LOG_TAG, "start wait screen animation");
		m_waitIconImg.setBackgroundResource(R.anim.rotation);
		AnimationDrawable waitAnim = (AnimationDrawable) m_waitIconImg
				.getBackground();
		waitAnim.start();

		// android has some issue with the gradient, apply the below code to
		// avoid that.
		View overlay = findViewById(R.id.gradient_overlay);
		if (overlay != null) {
			overlay.getBackground().setDither(true);
		}

		// The phone ID worker starts the chain, and its result returns as COM_PHONEID_INIT.
		PhoneIDWorker iniTask = new PhoneIDWorker(m_feedback, 20);
		iniTask.execute(new String[] {});

	}

	private void startShellActivity() {
		// start the shell activity
		isInWaitView = false;
		// Finishing before the shell starts keeps this activity off the back stack.
		finish();
		Intent intent = new Intent(this, ShellActivity.class);
		startActivity(intent);
	}

	/**
	 * Reads the available display size, with a fallback for phones
	 * older than API level 13.
	 */
	private class SizeTester {
		private int m_width;
		private int m_height;

		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
		public void initialize() {
			Display display = getWindowManager().getDefaultDisplay();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
		           Point size = new Point();
		           display.getSize(size);
		           m_width = size.x;
		           m_height = size.y;				
			}
			else {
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
	
	
	private iBaseFeedback m_feedback = new iBaseFeedback() {

		@Override
		public void updateScreen(String prefixSummary, String msg, String title) {
			// Prefix and message are joined with a newline only when both are present: prefix "A"
			// and message "B" give "A\nB", the message alone gives "B", and neither gives empty
			// text.
			StringBuilder updateMsg = new StringBuilder();
			if (!StrUtils.isEmpty(prefixSummary)) {
				updateMsg.append(prefixSummary);
			}

			if (!StrUtils.isEmpty(msg)) {
				if (!StrUtils.isEmpty(prefixSummary)) {
					updateMsg.append("\n");
				}
				updateMsg.append(msg);
			}

			// Both views stay null until processWaitView runs, so earlier updates are dropped.
			if (m_waitMsgTxt != null) {
				m_waitMsgTxt.setText(updateMsg);
			}

			if (m_waitTitleTxt != null && !StrUtils.isEmpty(title)) {
				m_waitTitleTxt.setText(title);
			}
		}

		@Override
		public int onFeedback(int souce, String command, boolean success,
				Object object) {

			// Always returns 0.
			int ret = 0;

			// feedback from a worker
			if (souce == 6) {
				// Only source 6 is handled; every such feedback refreshes the keep-alive timestamp
				// before dispatching on the command name.
				updateKeepAliveTimestamp();
				if (command.equals(PhoneIDWorker.COM_PHONEID_INIT)) {
					postProcessAppInitFeedback(success);
				} else if (command.equals("PING_result")) {
					processStartupPINGFeedback(success, object);
				} else if (command.equals("phonemodules")) {
					processModulesFeedback(success, object);
				} else if (command.equals("AdjustTimeBasedOnServer")) {
					processAdjustTimeBasedOnServer(success);
				} else if (command.equals("fleet")) {
					processFleetFeedback(success);
				} else if (command
						.equalsIgnoreCase("shell_restore")) {
					postProcessRestore(object);
				}
			}

			return ret;
		}
	};

	protected void postProcessRestore(Object object) {
		// A null object or any type other than RestoreShellResults counts as RESTORE_ERR.
		int errCode = RESTORE_ERR;
		if (object != null && object instanceof RestoreShellResults) {
			RestoreShellResults results = (RestoreShellResults) object;
			if (results.isSuccess()) {
				errCode = 0;
			} else {
				errCode = results.getErrorCode();
			}
		}

		if (errCode == 0) {
			m_currentStep = "shell_restore";
			m_currentObj = null;
			startShellActivity();
		} else {
			// The message is built in parts: for example, error code 5 from the results gives the
			// formatted ping error for 5, then its HttpTPMErrors text, then the no-session text.
			StringBuffer errMsg = new StringBuffer();
			if (errCode == RESTORE_ERR) {
				errMsg.append(getString(R.string.wait_unknow_error));
			}

			if (errCode == PING_ERR_UNKNOWN) {
				errMsg.append(getString(R.string.wait_unknown_ping_error));
			} else {
				errMsg.append(MessageFormat.format(getString(R.string.wait_ping_error), errCode));
				errMsg.append(HttpTPMErrors.errorMessage(errCode));
			}
			errMsg.append(getString(R.string.wait_no_session_found));

			showErrorMessageAndRetry(errMsg.toString());
		}

	}

	protected void processFleetFeedback(boolean success) {
		if (success) {
			m_currentStep = "fleet";
			m_currentObj = null;
			// check fleet
			Fleet fleet = Fleet.getInstance();
			// A successful fetch still ends in the retry error when Fleet reports a size of 0.
			if (fleet.getFleetSize() > 0) {
				startShellActivity();
			} else {
				showErrorMessageAndRetry("Could not load fleet");
			}

		} else {
			showErrorMessageAndRetry("Could not retrieve fleet");
		}

	}

	private void processAdjustTimeBasedOnServer(boolean success) {
		// ignore if error, use the device
		retrieveCompanyFleet(COMPANY_FLEET_DRIVER_ID);
	}

	protected void processModulesFeedback(boolean success, Object object) {
		if (success) {
			m_currentStep = "phonemodules";
			// The modules result is kept so that a retry can replay this step with the same
			// object.
			m_currentObj = object;
			RetrieveModulesWorker.Result result = (RetrieveModulesWorker.Result) object;
			Vector<String> modules = result.ModulesConfig;
			if (modules == null || modules.size() <= 0) {
				showErrorMessageAndRetry("No assigned modules");
			} else {
				// Bit 0 of the UTC fix setting decides the time step: a value of 3 gives 3 & 1 = 1
				// and asks the server, while 2 gives 0 and goes straight to the fleet.
				if ((Config.getInstance().RealTime.getUtcTimeFixToAllow() & 1) != 0) {
					adjustTimeBasedOnServer();
				} else {
					// ignore
					processAdjustTimeBasedOnServer(true);
				}
			}

		} else {
			showErrorMessageAndRetry("Error loading modules");
		}

	}

	protected void processStartupPINGFeedback(boolean success, Object object) {
		if (success) {
			m_currentStep = "PING_result";
			m_currentObj = object;
			retrievePhoneModules();
		} else {

			StringBuffer errMsg = new StringBuffer();

			// Without an Integer payload the code stays PING_ERR_UNKNOWN (-2).
			int iErrCode = PING_ERR_UNKNOWN;
			
			if (object != null && object instanceof Integer) {
				iErrCode = (Integer) object;
			}
			
			// 3: the device is not registered
			if(iErrCode == 3) {
				errMsg.append(getString(R.string.message_device_phoneid_notregister));
				errMsg.append(StrUtils.longToPretty(BTConfig.getPhoneID()));
				showErrorMessageAndRetry(errMsg.toString(), 24);
			}
			else {
				// Every other code, including the default -2, goes to the offline restore path
				// instead of stopping startup.
				tryRestore(iErrCode);				
			}
		}

	}

	protected void postProcessAppInitFeedback(boolean success) {
		// check the result
		if (success && BTConfig.isPhoneIDValid()) {
			m_currentStep = PhoneIDWorker.COM_PHONEID_INIT;
			m_currentObj = null;
			long phoneID = BTConfig.getPhoneID();
			HttpSettings.initialize(String.valueOf(phoneID));
			// A phone ID of 0 or 1 turns on emulator mode; HttpSettings has already been
			// initialized with that ID.
			if (phoneID <= 1) {
				TPMGlobals.setEmulator(true);
				Log.v(LOG_TAG,
						"Emulator phoneID received, turn on emulator mode");
			}
			// Leads to preparing the globals, loading the startup file and sending the ping.
			showStartupScreen("PING_start");

		} else {
			// the init process failed
			showErrorMessageAndRetry(getString(R.string.msg_error_failed_phoneID));
		}
	}

	// retrieve phone modules
	private void retrievePhoneModules() {
		try {
			m_waitTitleTxt.setText(getAppName());
			m_waitMsgTxt.setText(getString(R.string.wait_modules));
			m_waitPhoneIdTxt.setText("");
			// INVISIBLE hides the phone ID header but keeps its space in the layout.
			m_waitPhoneIdTxt.setVisibility(View.INVISIBLE);

			// Modules are fetched with the fixed driver ID "0", and the result returns as
			// "phonemodules".
			RetrieveModulesWorker retrieveModulesWorker = new RetrieveModulesWorker(
					m_feedback, PHONE_MODULES_DRIVER_ID, true);
			retrieveModulesWorker.execute(new String[] {});
		} catch (Exception ex) {
			SysLog.add(ex, LOG_TAG);
		}
	}

	private void tryRestore(int errCode) {
		// Set before the worker starts and never cleared here, so isRestored reports true once the
		// offline path has been tried, even if the restore fails.
		m_restored = true;
		try {
			SysLog.add("OFFLINE start");
			m_waitTitleTxt.setText(MessageFormat.format(getString(R.string.wait_ping_title),
					String.valueOf(errCode)));
			m_waitMsgTxt.setText(getString(R.string.wait_ping_exp));
			RestoreShellWorker restoreShellWorker = new RestoreShellWorker(
					m_feedback, errCode);
			restoreShellWorker.execute(new String[] {});

			Log.i(LOG_TAG, "Ping failed, start offline startup process");
		} catch (Exception ex) {
			SysLog.add(ex, "tryRestore");
		}
	}

	private void adjustTimeBasedOnServer() {
		try {
			m_waitTitleTxt.setText(HttpMessage.getAppName());
			m_waitMsgTxt.setText(getString(R.string.start_requesting_utc_time));
			AdjustTimeBasedOnServerWorker adjustTimeBasedOnServerWorker = new AdjustTimeBasedOnServerWorker(
					m_feedback);
			adjustTimeBasedOnServerWorker.execute();
		} catch (Exception ex) {
			SysLog.add(ex, "adjustTimeBasedOnServer");
		}
	}

	private void retrieveCompanyFleet(String driverID) {
		try {
			m_waitTitleTxt.setText(HttpMessage.getAppName());
			m_waitMsgTxt.setText(getString(R.string.wait_retrieve_fleet_exp));
			RetrieveFleetWorker retrieveFleetWorker = new RetrieveFleetWorker(
					m_feedback, driverID);
			retrieveFleetWorker.execute(new String[] {});
		} catch (Exception ex) {
			SysLog.add(ex, "retrieveCompanyFleet");
		}
	}

	private void showStartupScreen(String sendCommand) {
		boolean result = prepareStartup();
		// The startup file and the ping run only when prepareStartup succeeds; otherwise the user
		// gets the retry error.
		if (result) {
			loadStartupFile();
			sendStartupPING();
		} else {
			// the init process failed
			showErrorMessageAndRetry(getString(R.string.msg_error_failed_startup));
		}
	}

	private boolean prepareStartup() {
		boolean ret = false;
		try {
			TPMGlobals.initialize();
			TPMGlobals.setPremiumAllowed(true);
			HttpMessage.setModName(MOD_NAME);
			ret = true;
		} catch (Exception e) {
			SysLog.add(e, "prepareStartup");
		}
		return ret;
	}

	private void loadStartupFile() {
		try {
			StartupData startupDataFile = new StartupData();
			startupDataFile.load();
			// Both lists are trimmed before the content check, so surrounding whitespace never
			// reaches HttpSettings.
			String addUrls = startupDataFile.getUrlsToAdd().trim();
			if (StrUtils.hasContent(addUrls)) {
				HttpSettings.addSendUrls(addUrls);
			}
			String removeUrls = startupDataFile.getUrlsToRemove().trim();
			if (StrUtils.hasContent(removeUrls)) {
				HttpSettings.removeSendUrls(removeUrls);
			}
		} catch (Exception ex) {
			SysLog.add(ex, "loadStartupFile");
		}
	}

	private void sendStartupPING() {
		try {
			// The header shows the phone ID during the ping; retrievePhoneModules later clears it
			// and hides it.
			m_waitPhoneIdTxt.setText(StrUtils.longToPretty(BTConfig
					.getPhoneID()));
			m_feedback
					.updateScreen(getString(R.string.wait_ping_ind),
							getString(R.string.wait_msg_txt), getAppName());
			String params = "ptfm=" + TPMGlobals.getPlatformName();
			SendStartupPingWorker sendStartupPingTask = new SendStartupPingWorker(
					m_feedback,
					60, "STARTUP",
					params);
			sendStartupPingTask.execute(new String[] { "PING_start" });
		} catch (Exception ex) {
			SysLog.add(ex, "sendStartupPING");
		}
	}

	public boolean isRestored() {
		return m_restored;
	}

	private String getAppName() {
		return getString(R.string.app_name);
	}

	private String getAppVersion() {
		// Falls back to an empty string when the package lookup fails.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "Name not found", e);
		}
		return versionName;
	}

}
