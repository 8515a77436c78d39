/*
 * Shows an animated wait screen while a LogoutClearanceWaitWorker runs, and returns a result once
 * the worker's feedback reports the logout as cleared. onCreate builds the views and starts the
 * worker with m_feedback as its callback. The callback's updateScreen rewrites the message and
 * title, and its onFeedback passes the result object to logoutFromWait, which ends the activity.
 */
package com.BRADALOR.tpMobile.HOS.Forms;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Worker.LogoutClearanceWaitWorker;

public class HOSWaitActivity extends BaseTPMobileActivity
{
    private static final String LOG_TAG = "TP3_HOSWaitActivity";
    public static final String EXTRA_HOS_WAIT_RESPONSE_CODE = "EXTRA_HOS_WAIT_RESPONSE_CODE";
    public static final int RESULT_LOGOUT_WAIT_WORKER = 2008103;
    private ImageView m_waitIconImg;
    private TextView m_waitTitleTxt;
    private TextView m_waitMsgTxt;

	/**
	 * Only feedback of type 6 with message LogoutCleared acts; every other call returns 0 and
	 * leaves the screen unchanged.
	 */
	private iBaseFeedback m_feedback = new iBaseFeedback() {
		@Override
		public int onFeedback(int type, String message, boolean success, Object object) {
			int ret = 0;

			if (type == 6) {
				if (message.equals("LogoutCleared")) {
					logoutFromWait(object);
				}
			}
			return ret;
		}

		@Override
		public void updateScreen(String message, String execeptionMessage, String title) {
			// Line breaks appear only when both texts are non-empty: "Saving" with "Timeout" gives
			// "Saving\nTimeout", and an empty message with "Timeout" gives just "Timeout". The
			// title changes only when a non-empty one is given.
			StringBuilder str = new StringBuilder();
			if (!StrUtils.isEmpty(message)) {
				str.append(message);
			}
			if (!StrUtils.isEmpty(execeptionMessage)) {
				if (!StrUtils.isEmpty(message)) {
					str.append("\n");
				}
				str.append(execeptionMessage);
			}
			if (m_waitMsgTxt != null) {
				m_waitMsgTxt.setText(str);
			}
			if ((m_waitTitleTxt != null) && (!StrUtils.isEmpty(title))) {
				m_waitTitleTxt.setText(title);
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before the worker starts, so onKeyDown drops back presses for the whole life of this
        // screen.
        isInWaitView = true;

        setContentView(R.layout.wait);
        m_waitIconImg = (ImageView) findViewById(R.id.wait_icon_img);
        m_waitTitleTxt = (TextView) findViewById(R.id.wait_title_txt);
        m_waitMsgTxt = (TextView) findViewById(R.id.wait_msg_txt);
		// Animate wait icon
        m_waitIconImg.setBackgroundResource(R.anim.rotation);
		AnimationDrawable waitAnim = (AnimationDrawable) m_waitIconImg.getBackground();
		waitAnim.start();
		// Title and msg text
		m_waitTitleTxt.setText(R.string.logout_wait_title);
		m_waitMsgTxt.setText(R.string.waitview_msg_exp);
		// Gradient dither
		View overlay = findViewById(R.id.gradient_overlay);
		if (overlay != null) {
			overlay.getBackground().setDither(true);
		}
		// Started last, so the text views are already in place when its updateScreen calls arrive.
		AsyncTask<String, String, Void> logoutClearanceWaitWorker = new LogoutClearanceWaitWorker(m_feedback);
		logoutClearanceWaitWorker.execute();
    }

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
	{
		Log.v(LOG_TAG, "key code: " + keyCode);

		// Returning false without calling super skips the base class handling of back while the
		// flag is set; other keys reach the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) &&  (isInWaitView)) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void logoutFromWait(Object object) {
		HttpTPMResults results = null;
		if ((object != null) && (object instanceof HttpTPMResults)) {
			results = (HttpTPMResults) object;
		}

		// Stays 0 when the object is null or not an HttpTPMResults, so the caller always finds the
		// extra.
		int responseCode = 0;
		if (results != null) {
			responseCode = results.getResponseCode();
		}
		Intent data = new Intent();
		Bundle b = new Bundle();
		b.putInt(EXTRA_HOS_WAIT_RESPONSE_CODE, responseCode);
		data.putExtras(b);
		// The custom code RESULT_LOGOUT_WAIT_WORKER is used instead of RESULT_OK; the caller must
		// check for it before reading EXTRA_HOS_WAIT_RESPONSE_CODE.
		setResult(RESULT_LOGOUT_WAIT_WORKER, data);
		finish();
	}
}
