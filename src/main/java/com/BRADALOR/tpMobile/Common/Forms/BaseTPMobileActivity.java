/*
 * Base activity for the app's screens. On creation it checks that the process-wide globals still
 * exist and kills the process if they do not. Otherwise it records a keep-alive uptime timestamp
 * in shared preferences, adds itself to a static list and hides the title bar. The static list
 * lets finishAllActivities close every live screen, and onDestroy removes each instance from it.
 * On resume a background colour is applied when the operational state is 1. The remaining helpers
 * start wait, list, text-input, diagnostics, date/time and message activities with intent extras,
 * mostly through startActivityForResult, so that subclasses can match results by request code.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.BRADALOR.Common.Run.AvlProcessorThread;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.Grx.GrxStyler;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.TextInputConfig;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Vector;

public class BaseTPMobileActivity extends FragmentActivity {

	private static final String LOG_TAG = "TP3_BaseTPMobileActivity";
	/**
	 * Request code used for login-failure messages, so a subclass can recognise that result in
	 * onActivityResult.
	 */
	public static final int REQUEST_LOGIN_FAIL = 1;
	/**
	 * Holds each instance that has been created and not yet destroyed; Vector's methods are
	 * synchronized.
	 */
	private static Vector<BaseTPMobileActivity> m_baseList = new Vector<BaseTPMobileActivity>();

	public boolean isInWaitView = false;

	/**
	 * While true, onCreate enforces the globals check. To skip the check, a subclass must call
	 * setInitialized(false) before calling super.onCreate, because the flag is read there.
	 */
	private boolean m_initialized = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (m_initialized && TPMGlobals.getEventsLog() == null) {
			// Application was killed by OS, so all data is lost, and going to resume here.
			// It means that this app should not start at all, since all statics are null.
			Log.d(LOG_TAG, "System data is wiped out by OS, abandoning creation at " + this.getLocalClassName());
			// The process ends here, so this instance is never added to m_baseList and no later
			// setup runs.
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			updateKeepAliveTimestamp();
			m_baseList.add(this);

			// requestWindowFeature must run before any content is added, so subclasses must call
			// setContentView only after super.onCreate.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// set as RGBA_8888
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The theme is applied again on every resume, so the background follows an operational
		// state that changed while the screen was paused.
		setModeTheme();
	}

	protected void setInitialized(boolean value) {
		m_initialized = value;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the instance keeps finishAllActivities from calling finish on destroyed
		// activities.
		m_baseList.remove(this);
	}

	protected void updateKeepAliveTimestamp() {
		// uptimeMillis counts from boot and excludes deep sleep, so the stored value can only be
		// compared with other uptime readings from the same boot.
		long timeStamp = SystemClock.uptimeMillis();
		SharedPreferences.Editor editor = getSharedPreferences(
				"com.BRADALOR.tpMobile.preferences", Context.MODE_PRIVATE).edit();
		editor.putLong("com.BRADALOR.tpMobile.tickTimeStamp", timeStamp);
		// commit writes synchronously, so the value is stored before this method returns.
		editor.commit();
	}

	protected void setRestartImmediately() {
		// Stores a timestamp 15000 ms in the past; for example, an uptime of 100000 stores 85000,
		// so a reader comparing it with the current uptime sees it as already 15 seconds old.
		long timeStamp = SystemClock.uptimeMillis() - 15000;
		SharedPreferences.Editor editor = getSharedPreferences(
				"com.BRADALOR.tpMobile.preferences", Context.MODE_PRIVATE).edit();
		editor.putLong("com.BRADALOR.tpMobile.tickTimeStamp", timeStamp);
		editor.commit();
	}

	protected void setPid() {
		SharedPreferences.Editor editor = getSharedPreferences(
				"com.BRADALOR.tpMobile.preferences", Context.MODE_PRIVATE).edit();
		// Records the current process id under its own preference key, in the same preferences
		// file as the timestamp.
		editor.putInt("com.BRADALOR.tpMobile.PID", android.os.Process.myPid());
		editor.commit();
	}

	protected void setModeTheme() {
        // Only operational state 1 changes the style; any other state leaves the current
        // background as it is, including one set earlier.
        if (TPMGlobals.isInitialized()
                && AvlProcessorThread.getInstance().getOperationalState() == 1) {
            setModeStyle(1);
        }
	}

	private void setModeStyle(int mode) {

		// The value from GrxStyler.getColor is used as a resource id for setBackgroundResource.
		int backColor = GrxStyler.getColor(mode);
		// Each of the three views is optional, and a missing id is skipped, so screens without
		// these layouts are unaffected.
		View l_layout = findViewById(R.id.layout_containter);

		if (l_layout != null) {
			if (l_layout instanceof ViewGroup) {
				ViewGroup newLayout = (ViewGroup) l_layout;
				newLayout.setBackgroundResource(backColor);
			}
		}

		// Line & Day of week layout
		RelativeLayout l_layoutGraph = (RelativeLayout) findViewById(R.id.hos_view_graphic);
		if (l_layoutGraph != null)
			l_layoutGraph.setBackgroundResource(backColor);

		//Wait screen
		RelativeLayout l_view = (RelativeLayout) findViewById(R.id.hos_view_wait);
		if (l_view != null) {
			l_view.setBackgroundResource(backColor); // background of HOS screen
		}
	}

	protected void showWaitScreen(String header, String title, String message, int requestCode) {
		// The extra keys must match the ones the receiving activity reads.
		final Intent intent = new Intent(this, WaitScreenActivity.class);
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.header", header);
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.title", title);
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.message", message);
		startActivityForResult(intent, requestCode);
	}
	
	protected void closeWaitScreen(int requestCode) {
		// finishActivity closes the activity started with this request code, so the caller must
		// pass the same code it gave showWaitScreen.
		finishActivity(requestCode);
	}
	
	protected void showListScreen(OptionListConfig config, int requestCode) {
		final Intent intent = new Intent(this, ListInfoActivity.class);
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.config", config);
		startActivityForResult(intent, requestCode);
	}

	protected void showCheckedListScreen(OptionListConfig config, int requestCode) {
		final Intent intent = new Intent(this, CheckedListActivity.class);
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.config", config);
		startActivityForResult(intent, requestCode);
	}

	protected void buildTextInputScreen(TextInputConfig config, int requestCode) {
		buildTextInputScreen(config, null, requestCode);
	}

	protected void buildTextInputScreen(TextInputConfig config, TextInputConfig optionalConfig, int requestCode) {

		// Bluetooth is paused through TPMGlobals before the text input screen opens.
		TPMGlobals.pauseBluetooth(1, 0);
		final Intent intent = new Intent(this, TextInputActivity.class);
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.config", config);
		// optionalConfig may be null, since the three-argument overload passes null; the extra is
		// then stored as null.
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.configOptional", optionalConfig);
		startActivityForResult(intent, requestCode);
	}

	protected void showShellDiagScreen() {
		Intent intent = new Intent(this,DiagnosticsActivity.class);
		startActivity(intent);
        // startActivity returns at once, so the HOS rule is cleared before the diagnostics screen
        // appears.
        TPMobileApp.setHosRule(null);
	}

	protected void showLoginErrorMessage(String message) {
		showLoginErrorMessage(getString(R.string.msg_error_txt), message);
	}

	protected void showLoginErrorMessage(String title, String message) {
		// Login failures always use the retry button, the failure icon and REQUEST_LOGIN_FAIL.
		showMessage(title, message, R.string.btn_retry, R.drawable.icon_failure, REQUEST_LOGIN_FAIL);
	}

	protected void showErrorMessageAndQuit(String message) {
		// notNullStr guards the message. The fixed request code 61555 is shared with both
		// single-message showErrorMessageAndRetry overloads, so onActivityResult cannot tell these
		// apart by code.
		showMessage(getString(R.string.msg_error_txt), StrUtils.notNullStr(message), R.string.btn_ok,
				R.drawable.icon_error, 61555);
	}

	protected void showErrorMessage(String title, String message, int requestCode) {
		showMessage(title, StrUtils.notNullStr(message), R.string.btn_ok, R.drawable.icon_error, requestCode);
	}

	protected void showErrorMessageAndRetry(String message) {
		showMessage(getString(R.string.msg_error_txt), StrUtils.notNullStr(message), R.string.btn_retry,
				R.drawable.icon_error, 61555);
	}

	protected void showErrorMessageAndRetry(String message, int fontSize) {
		showMessage(getString(R.string.msg_error_txt), StrUtils.notNullStr(message), R.string.btn_retry,
				R.drawable.icon_error, 61555, fontSize);
	}
	
	protected void showErrorMessageAndRetry(String title, String message, int requestCode) {
		// Unlike the single-message overloads, this passes the message through without notNullStr.
		showMessage(title, message, R.string.btn_retry,
				R.drawable.icon_error, requestCode);
	}

	protected void showErrorMessageAndBack(String title, String message, int requestCode) {
		showMessage(title, message, R.string.btn_back, R.drawable.icon_error, requestCode);
	}

	protected void showSuccessMessage(String title, String message, int requestCode) {
		showMessage(title, message, R.string.btn_ok, R.drawable.icon_success, requestCode);
	}

	protected void showSuccessMessageAndBack(String title, String message, int requestCode) {
		showMessage(title, message, R.string.btn_back, R.drawable.icon_success, requestCode);
	}

	protected void showSuccessMessageAndRetry(String title, String message, int requestCode) {
		showMessage(title, message, R.string.btn_retry, R.drawable.icon_success, requestCode);
	}

	protected void showFailureMessageAndRetry(String title, String message, int requestCode) {
		showMessage(title, message, R.string.btn_retry, R.drawable.icon_failure, requestCode);
	}

	/**
	 * The font size extra is always sent; the five-argument overload sends 0.
	 */
	protected void showMessage(String title, String message, int btnId, int imageId, int requestCode, int fontSize) {
		Intent intent = new Intent(this, MessageActivity.class);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_TITLE, title);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_CONTENT, message);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_BUTTON, btnId);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_IMAGE, imageId);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_FONTSIZE, fontSize);
		startActivityForResult(intent, requestCode);
	}

	protected void showMessage(String title, String message, int btnId, int imageId, int requestCode) {
		showMessage(title, message, btnId, imageId, requestCode, 0);
	}

	protected void showMessageBox(String title, String message) {
		Intent intent = new Intent(this, MessageActivity.class);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_TITLE, title);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_CONTENT, message);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_IMAGE, R.drawable.icon_error);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_BUTTON, R.string.btn_ok);
		showMessageForResult(intent, 61553);
	}

	protected void showErrorMessage(String message) {
		Intent intent = new Intent(this, MessageActivity.class);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_TITLE, getString(R.string.msg_error_txt));
		intent.putExtra(MessageActivity.COMMON_MESSAGE_CONTENT, message);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_BUTTON, R.string.btn_retry);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_IMAGE, R.drawable.icon_error);
		showMessageForResult(intent, 61554);
	}

	/**
	 * Sends a button value of -1 and no image extra; it shares request code 61556 with
	 * showAccessPointMessageBox.
	 */
	protected void showTextMessageBox(String title, String message) {
		Intent intent = new Intent(this, MessageActivity.class);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_TITLE, title);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_CONTENT, message);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_BUTTON, -1);
		showMessageForResult(intent, 61556);
	}

	protected void showAccessPointMessageBox(String title, String message) {
		Intent intent = new Intent(this, MessageActivity.class);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_TITLE,title);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_CONTENT, message);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_BUTTON, R.string.btn_ok);
		// Sends no image extra, unlike showMessageBox.
		showMessageForResult(intent, 61556);
	}

	protected void showClockMessageBox(String title, int dst, int timeOut, int clockToUse) {
		// Starts DateTimeActivity but uses MessageActivity's extra key constants, so both
		// activities must read the same keys.
		Intent intent = new Intent(this, DateTimeActivity.class);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_TITLE,title);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_DATE, dst);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_TIMEOUT, timeOut);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_BUTTON, R.string.btn_ok);
		intent.putExtra(MessageActivity.COMMON_MESSAGE_CLOCK_TO_USE, clockToUse);
		showMessageForResult(intent, 61557);
	}

	private void showMessageForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	public static void finishAllActivities() {

        // finish only asks each activity to close; each one is removed from the list later, in its
        // onDestroy.
        for(BaseTPMobileActivity app  : m_baseList) 
    		app.finish();
	} 

}
