/*
 * Repeatedly initializes the Bluetooth configuration until it yields a valid phone ID or the
 * timeout passes. After each failed try it shows a countdown message and pauses one second. If a
 * feedback sink was given, onPostExecute reports under COM_PHONEID_INIT whether the phone ID ended
 * up valid.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

public class PhoneIDWorker extends AsyncTask<String, String, Void> {
	public static String COM_PHONEID_INIT = "PhoneID_Init";
	
	public final static int INI_PHONE_ID_TIMEOUT_SECONDS = 20;

	private iBaseFeedback m_feedback;
	private int m_timeoutSecs;
	
	private static String EMPTY = "";
	private static int EXP_IDX = 0; 
	
	public PhoneIDWorker(iBaseFeedback feedback, int timeout) {
		m_feedback = feedback;
		m_timeoutSecs = timeout;
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if ((m_feedback != null) && (values != null) && (values.length > 0)) {
            String exp = values[EXP_IDX];
            m_feedback.updateScreen(EMPTY, exp, EMPTY);
        }
    }

	@Override
	protected Void doInBackground(String... params) {
		int retried = 0;
        DTDateTime dt = new DTDateTime();
        String exp;

        // The timeout is measured in wall time from dt. With a timeout of 20 the loop keeps
        // running while 20 or fewer seconds have passed, so a try can start at exactly the limit.
        while (!BTConfig.isPhoneIDValid() && (new DTTimeSpan(dt).getTotalSeconds() <= m_timeoutSecs)) {
       		BTConfig.initialize();
            if (!BTConfig.isPhoneIDValid()) {
                retried++;

                // The countdown drops by one per failed try: after the third failure with a
                // 20-second timeout it shows 17.
                exp = TPMobileApp.getContext().getString(R.string.phone_id_init_failed, m_timeoutSecs-retried);
                publishProgress(new String[]{exp});
                GenUtils.pause(1000);
            }
        }
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (m_feedback != null) {
			// Validity is checked again here rather than kept in a flag, so it reflects the
			// configuration's state when the result is delivered.
			m_feedback.onFeedback(6, COM_PHONEID_INIT, BTConfig.isPhoneIDValid(), null);
		}
	}

}
