/*
 * Drives driver logout certification and returns an outcome code to the caller in the
 * KEY_ITEM_LOGOUT_RESULT extra. Confirm goes straight to waiting for logout clearance. Acknowledge
 * first shows a confirmation message; when that returns 61809, an exception event is logged and a
 * remark of 2 to 250 characters is requested before waiting. Waiting swaps in a wait layout and
 * runs LogoutClearanceWaitWorker, whose "LogoutCleared" feedback leads to logoutCleared. That
 * method either finishes with 0 or shows an error whose dismissal finishes with 3. Back press and
 * setup failures finish with 1.
 */
package com.BRADALOR.tpMobile.HOS.Forms;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.TextInputConfig;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.DriverSessionState;
import com.BRADALOR.tpMobile.Worker.LogoutClearanceWaitWorker;

public class HOSLogoutActivity extends BaseTPMobileActivity {
	/**
	 * Intent extra holding the integer outcome; the activity result itself is always RESULT_OK.
	 */
	public static final String	KEY_ITEM_LOGOUT_RESULT		= "com.BRADALOR.HOS.Forms.HOSLogoutActivity.LOGOUT_RESULT";
	
    private ImageView 	m_waitIconImg;
    private TextView 	m_waitMsgTxt;
    private TextView 	m_waitTitleTxt;

    /**
     * Callback handed to LogoutClearanceWaitWorker; it updates the wait view text and routes the
     * clearance result.
     */
    private iBaseFeedback m_feedback = new iBaseFeedback() {
		public void updateScreen(String waitMsg, String waitExp, String waitTitle) {
			StringBuilder text = new StringBuilder();

			// Joins message and explanation with a newline only when both are present. ("Sending",
			// "3 left", null) shows "Sending\n3 left" and leaves the title unchanged.
			if (!StrUtils.isEmpty(waitMsg)) {
				text.append(waitMsg);
			}

			if (!StrUtils.isEmpty(waitExp)) {
				if (!StrUtils.isEmpty(waitMsg))
					text.append("\n");

				text.append(waitExp);
			}

			if (m_waitMsgTxt != null) {
				m_waitMsgTxt.setText(text);
			}

			if (m_waitTitleTxt != null && !StrUtils.isEmpty(waitTitle))
				m_waitTitleTxt.setText(waitTitle);
		}

		public int onFeedback(int code, String source, boolean success, Object resp) {
			int continueProcessing = 0;

			// The reply is passed on only when it is an HttpTPMResults; otherwise null goes
			// through, which logoutCleared treats as response code 0.
			if(code == 6 && source.equals("LogoutCleared")) {
				HttpTPMResults results = null;
				
				if (resp != null && resp instanceof HttpTPMResults) {
					results = (HttpTPMResults) resp;
				}
				
				logoutCleared(results);
			}
			return continueProcessing;
		}	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hos_logout);
		
		TextView logoutMessageTxt = (TextView)findViewById(R.id.logout_message);
		logoutMessageTxt.setText(getString(R.string.logout_certify_msg, DriverSessionState.getInstance().getDriverName()));
		
    	Button btnConfirm = (Button)findViewById(R.id.btn_logout_confirm);
    	Button btnAcknowledge = (Button)findViewById(R.id.btn_logout_acknowledge);
    	
    	View overlay = this.findViewById(R.id.gradient_overlay);
    	if (overlay != null) overlay.getBackground().setDither(true);
    	
    	btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postProcessConfirmLogoutScr();
			}
		});
    	
    	btnAcknowledge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postProcessAcknowledgeLogoutScr();
			}
		});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Routes the results of the screens opened by this activity, matched by the request codes
    	// passed to showMessage and buildTextInputScreen.
    	if (requestCode == 32771) {
			if (resultCode == 61809) {
				postProcessConfirmErrorsScr();
			}
		}
		else if (requestCode == 32775) {
    		notifyLogoutStatus(3);
    	}
    	else if (requestCode == 32777) {
			// The remark is stored only on RESULT_OK, but waiting for clearance starts in either
			// case.
			if (resultCode == RESULT_OK) {
				String remarks = data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput");
				
				EventUtils.createRemarkEvent_TypeDetail(TPMGlobals.getEventsLog(), 3, 1, remarks);
			}
			
			waitForLogoutClearance();
		}
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the wait view is up, the back key is not passed to super, so it is not handled as
		// back and cannot end the wait.
		if(keyCode == KeyEvent.KEYCODE_BACK && isInWaitView) {
			return false;
		}
 
		return super.onKeyDown(keyCode, event);
	}
	
	private void postProcessConfirmLogoutScr() {
		waitForLogoutClearance();
	}
	
    /**
     * Logs an exception event, then opens a remark prompt that cannot be cancelled; its result
     * returns as request 32777.
     */
    private void postProcessConfirmErrorsScr() {
		EventUtils.createExceptionEvent(TPMGlobals.getEventsLog(), 3, 0);
    	
    	TextInputConfig config = new TextInputConfig();
    	config.setSelectCaption(getString(R.string.btn_ok));
    	config.setCancelCaption("");
    	config.setTitle(getString(R.string.hos_remarks_about_errors_title));
    	config.setPrompt(getString(R.string.hos_remarks_about_errors_comment_prompt));
    	config.setAllowCharacters(true);
    	config.setCancelAllowed(false);
    	config.setDefault("");
    	config.setMinLength(2);
    	// The hint is built from the configured minimum length, so it stays in step if
    	// setMinLength changes.
    	config.setHint(getString(R.string.hos_remarks_about_errors_comment_hint, config.getMinLength()));
    	config.setMaxLength(250);
    	
		buildTextInputScreen(config, 32777);
    }
	
	/**
	 * Replaces the logout layout with the wait layout, starts the spinner animation and launches
	 * the clearance worker.
	 */
	private void waitForLogoutClearance() {
		try {	
			// Set before the layout swap so back is already blocked once the wait view appears.
			isInWaitView = true;
			setContentView(R.layout.wait);
			
			m_waitIconImg = (ImageView) findViewById(R.id.wait_icon_img);
			m_waitTitleTxt = (TextView) findViewById(R.id.wait_title_txt);
	        m_waitMsgTxt = (TextView) findViewById(R.id.wait_msg_txt);
	        
	        m_waitIconImg.setBackgroundResource(R.anim.rotation);
	        
	        AnimationDrawable waitAnim = (AnimationDrawable) m_waitIconImg.getBackground();
	        waitAnim.start();
	        
	        // set the wait title and message
       		m_waitTitleTxt.setText(R.string.logout_wait_title);
       		m_waitMsgTxt.setText(R.string.waitview_msg_exp);
	        
			AsyncTask<String, String, Void> logoutClearanceWaitWorker = new LogoutClearanceWaitWorker(m_feedback);
			logoutClearanceWaitWorker.execute();
		}
		catch (Exception e) {
			// Any failure while setting up the wait view or starting the worker finishes with
			// outcome 1.
			SysLog.add(e, "waitForLogoutClearance");
			notifyLogoutStatus(1);
		}
	}
	
	private void logoutCleared(HttpTPMResults lastSendResults) {
		// Logout finishes cleanly, with 0, in demo mode or when storage holds no records of
		// category 1. Otherwise an error message is built from the last send result.
		if((TPMGlobals.isDemo() || EventsStorage.getInstance().getRecordsCount(1) <= 0)) {
			notifyLogoutStatus(0);
    	} else {
    		int ec = 0; // stays 0 when no send results are available
    		if(lastSendResults != null) ec = lastSendResults.getResponseCode();
    		
			int msgId;
			String msg;
			String title = getString(R.string.hos_main_logout_cleared_title);
			// -1 selects the no-response text and 0 the unknown-error text. Any other code is
			// formatted into the default text, so 500 shows the default message with 500.
			switch(ec) {
			case -1:
				msgId = R.string.hos_main_logout_cleared_no_response_error_msg;
				msg = getString(msgId);
				break;
			case 0:
				msgId = R.string.hos_main_logout_cleared_unknown_error_msg;
				msg = getString(msgId);
				break;
			default:
				msgId = R.string.hos_main_logout_cleared_default_error_msg;
				msg = getString(msgId, ec);
				break;
			}
			
    		showMessage(title, msg, R.string.btn_ok, R.drawable.icon_error, 32775);
    	}
    }
	
	protected void showAcknowledgeLogout(String title, String text) {
		// Shows the message with a confirm button and no icon; its result returns as request
		// 32771.
		showMessage(title, text, R.string.btn_confirm, 0/*No icon*/, 32771);
	}
	
	private void postProcessAcknowledgeLogoutScr() {
		showAcknowledgeLogout(getString(R.string.logout_acknowledge_error_confirm_title), getString(R.string.logout_acknowledge_error_confirm_msg));
	}
	
	/**
	 * Every exit path goes through here, storing the outcome in the extra and finishing the
	 * activity.
	 */
	private void notifyLogoutStatus(int logoutResult) {
		Intent intent = new Intent();
		intent.putExtra(KEY_ITEM_LOGOUT_RESULT, logoutResult);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Reached only outside the wait view, because onKeyDown stops the back key there.
	 */
	@Override public void onBackPressed() {
		notifyLogoutStatus(1);
		super.onBackPressed();
	}
}
